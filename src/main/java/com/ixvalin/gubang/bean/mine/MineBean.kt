/*
 * Bundles a WxUser with evaluation status, an unread-message count and a check-in flag.
 */
package com.ixvalin.gubang.bean.mine

import java.io.Serializable

class MineBean : Serializable {
    var wxUser: WxUser? = null
    var tqStatus: String? = "未测评"
    var lastTqTime: String? = ""
    var newMessage = 0
    /** 是否签到 */
    var isCheckIn = 0
}
