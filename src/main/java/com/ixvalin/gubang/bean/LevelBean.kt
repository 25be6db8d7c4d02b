/*
 * Describes one level with a name, an icon string, a points value and a sort order.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * level对象
 */
class LevelBean : Serializable {

    var createTime: String? = ""
    var levelIcon: String? = ""
    var levelName: String? = ""
    var levelPoints: Int? = 0
    var id: Int? = 0
    var sort: Int? = 0

}
