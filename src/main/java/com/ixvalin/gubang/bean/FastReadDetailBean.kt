/*
 * Holds one serializable entry made of detail text, an image URL, and separate date and time
 * strings.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * 时间轴key的内部数据
 */
class FastReadDetailBean : Serializable{

    var detail: String? = ""
    var imgUrl: String? = ""
    var date: String? = ""
    var time: String? = ""
}
