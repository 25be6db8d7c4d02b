/*
 * Describes one discount campaign with app and web links, begin and end times kept as strings, and
 * integer flag fields.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class DiscountMarketing : Serializable {
    var appUrl :String? = ""
    var beginTime :String? = ""
    var content :String? = ""
    var createTime :String? = ""
    /**
     * Typed as Number, so it may hold an integer or a decimal, and each caller chooses the
     * conversion.
     */
    var discount :Number? =0
    var endTime :String? = ""
    var name :String? =""
    var id :Int? = 0
    var isDel :Int? = 0
    var sort :Int? = 0
    var status :Int? = 0
    var webUrl :String? = ""
}
