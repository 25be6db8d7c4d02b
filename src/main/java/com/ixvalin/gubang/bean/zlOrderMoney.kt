package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * 月  原价  折后价
 */
class zlOrderMoney : Serializable {

    /**
     * All fields are nullable, so callers must handle null despite these defaults.
     */
    var productId: Int? = 0

    //月
    var month: Int? = 0

    //原价
    var originalPrice: Double? = 0.0

    //折后价
    var discountPrice: Double? = 0.0

    //有优惠
    var hasDiscount: Boolean? = false

    //促销文案
    var discountStr: String? = ""

    //UI操作
    var selected: Boolean? = false

    //是否默认选中
    var defaultSelect: Int? = 0
}
