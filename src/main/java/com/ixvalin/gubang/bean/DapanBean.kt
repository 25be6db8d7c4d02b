/*
 * Holds an index's name and its figures as nullable Doubles, each defaulting to 0.0.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class DapanBean : Serializable {

    var name: String? = ""
    var dot: Double? = 0.0
    var nowPic: Double? = 0.0
    var rate: Double? = 0.0
    var traNumber: Double? = 0.0
    var traAmout: Double? = 0.0
}
