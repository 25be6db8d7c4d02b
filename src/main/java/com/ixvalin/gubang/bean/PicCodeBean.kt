/*
 * Holds four URL strings, one each for month, week, min and day.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * 时间轴key
 */
class PicCodeBean : Serializable{
    var monthurl: String? = ""
    var weekurl: String? = ""
    var minurl: String? = ""
    var dayurl: String? = ""
}
