/*
 * Serializable hot-topic entry holding a subject, covers, ordering, an article count and one
 * embedded zlArticle, which stays null unless supplied.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable

class NewHotBean: Serializable {
    var id: Int? = 0
    var subjectId: Int? = 0
    // 是否删除
    var isDel: Int? = 0
    // 封面地址
    var cover: String? = ""
    var backgroundCover: String? = ""
    // 创建时间
    var createTime: String? = ""
    var title: String? = ""
    var summary: String?=""
    // 主题排序
    var sort: Int? = 0
    var articleSum: Int? = 0
    var windArticle:zlArticle ? =null
}
