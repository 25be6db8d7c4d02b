/*
 * Holds one marketing activity as a Serializable set of nullable fields, so the whole object can
 * be passed between screens; each field starts at an empty string or zero.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * description：营销活动对象
 */
class ExperienceMarketing : Serializable {

    var appUrl: String? = ""
    var beginTime: String? = ""
    var content: String? = ""
    var createTime: String? = ""
    var discount: Number? = 0
    var endTime: String? = ""
    var id: Int? = 0
    var recommend: Int? = 0
    var duration: Int? = 0
    var isDel: Int? = 0
    var money: Number? = 0
    var name: String? = ""
    var webUrl: String? = ""
    var upTime: String? = ""
    var status: Int? = 0
    var sort: Int? = 0
}
