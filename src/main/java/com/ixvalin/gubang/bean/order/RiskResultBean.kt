package com.ixvalin.gubang.bean.order

import java.io.Serializable

class RiskResultBean : Serializable {
    var id: Int? = 0                   //	否	主键
    var userId: Int? = 0               //	否	用户ID
    var nickName: String? = ""         //	否	用户名称
    var avatarUrl: String? = ""        //	否	头像地址
    /**
     * Defaults to 0, so an unset score cannot be told apart from a real zero score.
     */
    var checkScore: Int? = 0            //	否	检测分数
    var checkResult: String? = ""       //	否	检测结果
    var checkQa: String? = ""           //	否	检测问题及答案
    var createTime: String? = ""        //	否	创建时间
}
