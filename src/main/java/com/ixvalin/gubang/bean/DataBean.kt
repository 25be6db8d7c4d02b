/*
 * Holds one quote snapshot (prices, order-book levels, volume and amount), with every text field a
 * nullable string defaulting to empty. Numeric fields must be parsed and checked for empty or null
 * before use.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class DataBean : Serializable {
    /**
     * The only non-null field in this class, an Int defaulting to 0.
     */
    var follow: Int = 0
    var date: String? = ""
    var gid: String? = ""
    /**
     * Levels are named One to Five, but not every level has both a Pri field and a plain field, so
     * look up each field by its exact name.
     */
    var sellFivePri: String? = ""
    var sellThreePri: String? = ""
    var yestodEndPri: String? = ""
    var competitivePri: String? = ""
    var sellTwoPri: String? = ""
    var todayMin: String? = ""
    var increPer: String? = ""
    //涨跌
    var increase: String? = ""
    var reservePri: String? = ""
    var todayMax: String? = ""
    var buyFourPri: String? = ""
    var sellFourPri: String? = ""
    var todayStartPri: String? = ""
    //成交额
    var traAmount: String? = ""
    var nowPri: String? = ""
    var sellOnePri: String? = ""
    var buyOnePri: String? = ""
    var sellFour: String? = ""
    var buyTwo: String? = ""
    var buyFive: String? = ""
    var traNumber: String? = ""
    var buyThree: String? = ""
    var buyFour: String? = ""
    var sellOne: String? = ""
    var sellTwo: String? = ""
    var sellThree: String? = ""
    var sellFive: String? = ""
    var name: String? = ""
    var time: String? = ""
}
