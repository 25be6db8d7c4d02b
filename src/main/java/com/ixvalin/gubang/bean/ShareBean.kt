package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * All fields start at zero or false, not null.
 */
class ShareBean: Serializable {
    var shareType :Int?=0//分享类型 1朋友圈 2微信好友
    var id :Int?=0//专栏id
    var type :Int?=0//专栏类型
    /**
     * Starts false, so nothing shows until data sets it true.
     */
    var hasData :Boolean?=false//有数据才显示
}
