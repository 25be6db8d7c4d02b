package com.ixvalin.gubang.bean.mine

import java.io.Serializable

/**
 * One recharge option, with an amount, a month count and a selected flag.
 */
class RechargeBean : Serializable {
    var selected: Boolean? = false
    var num: Int? = 0
    var month: Int? = 0

}
