package com.ixvalin.gubang.bean.mine

import java.io.Serializable

class WxUser : Serializable {
    var id:Int?= 0
    // 头像
    var avatarUrl: String? = ""
    var nickName: String? = ""
    /**
     * points and yanDou are separate counters; neither is derived from the other here.
     */
    var points: Int? = 0
    var yanDou: Int? = 0
    var mobilePhone: String? = ""
    var userType: Int? = 0 //0 表示 普通用户 1 表示 专业用户 2 表示 专家用户
    var levelIcon: String? = ""
}
