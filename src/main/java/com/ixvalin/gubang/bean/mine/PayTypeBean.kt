package com.ixvalin.gubang.bean.mine

import java.io.Serializable

/**
 * Pairs a numeric payment type with a flag for whether it is selected.
 */
class PayTypeBean : Serializable {
    var selected: Boolean? = false
    var type: Int? = 0
}
