/*
 * Records one points change for a user: its action, its action type, the points changed, a total
 * and a creation time.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 *历史积分对象
 */
class HistoryIntegrationBean : Serializable {

    var action: String? = ""
    var actionInfo: String? = ""
    var actionType: Int? = 0
    var allPoints: Int? = 0
    var changePoints: Int? = 0
    var createTime: String? = ""
    var id: Int? = 0
    var userId: Int? = 0
}
