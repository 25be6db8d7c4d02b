/*
 * Serializable column detail holding base info, experience and discount marketing, subscription
 * price options, and a rating status that defaults to 未评级 until it is set.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable
import java.util.ArrayList

class zlDetailBean : Serializable {

    //专栏基本信息
    var zl: SpecialColmnDetailBean? = null

    var experienceMarketing: ExperienceMarketing? = null

    var discountMarketing: DiscountMarketing? = null

    var subscribePriceList: ArrayList<zlOrderMoney>? = null

    /**
     * 评级状态
     */
    var tqStatus: String? = "未评级"

    var astTqTime: String? = ""
}
