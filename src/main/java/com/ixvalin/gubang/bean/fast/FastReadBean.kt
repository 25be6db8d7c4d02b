/*
 * Serializable holder for one quick-news message: sender name and avatar, text, send time,
 * screenshot list, column subscribe state and category, with every field nullable and preset to a
 * default.
 */
package com.ixvalin.gubang.bean.fast

import com.ixvalin.gubang.bean.mine.PicDetailBean

import java.io.Serializable
import java.util.ArrayList

class FastReadBean : Serializable {

    //消息id
    var id: Int? = 0

    //消息发送者名称。
    var nickName: String? = ""

    //消息发送者头像地址
    var avatarUrl: String? = ""

    //消息内容
    var content: String? = ""

    //消息发送时间
    var createTimeStr: String? = ""

    //消息截图 图片集合
    var quickNewsImgList: ArrayList<PicDetailBean>? = null

    //专栏状态
    var zlSubscribeType: Int? = 1

    /**
     * 分类
     */
    var quickNewsType: Int? = 0
}
