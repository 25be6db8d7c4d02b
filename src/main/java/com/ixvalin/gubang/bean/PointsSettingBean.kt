/*
 * Describes one points rule: its content text, a maximum points value, maxTypeName and a creation
 * time.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * 积分规则对象
 */
class PointsSettingBean:Serializable {

    var content: String? = ""
    var createTime: String? = ""
    var maxPoints: Int? = 0
    var id: Int? = 0
    var maxTypeName: String? = ""

}
