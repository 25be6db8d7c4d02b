package com.ixvalin.gubang.bean.mine

import java.io.Serializable

/**
 * Carries an app ID, an order number and a type, all as nullable strings.
 */
class PayEndBean : Serializable {
    var appId: String? = ""
    var orderNo: String? = ""
    var type: String? = ""
}
