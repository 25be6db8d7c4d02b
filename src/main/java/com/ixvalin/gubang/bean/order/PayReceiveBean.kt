/*
 * Serializable pair of an order number and its payment result parameters.
 */
package com.ixvalin.gubang.bean.order

import java.io.Serializable

class PayReceiveBean : Serializable {
    var orderNo: String? = ""           //订单号
    var result: PayResultBean? = null    //支付成功的参数
}
