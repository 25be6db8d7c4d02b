/*
 * Serializable banner entry holding a cover image, a display order, a label and the subject it
 * jumps to.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable

class Banner : Serializable {

    //编号
    var id: Int? = 0

    //跳转主题id
    var subjectId: Int? = 0

    //跳转主题标题
    var subjectTitle: String? = ""

    //封面
    var cover: String? = ""

    //类型
    var bannerType: Int? = 0

    /**
     * 显示次序
     */
    var sort: Int? = 0

    /**
     * 标签
     */
    var detail: String? = ""

    /**
     * Kept as plain text, like the other time fields here.
     */
    var createTime: String? = ""
}
