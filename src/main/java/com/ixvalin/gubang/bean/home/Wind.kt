/*
 * Serializable bean for one style: its id, cover and background images, summary, title, sort
 * order, delete flag and article count.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable

/**
 * Each field is nullable but starts as 0 or an empty string.
 */
class Wind : Serializable {
    /**
     * 风格id
     */
    var id: Int? = 0

    /**
     * 风格封面
     */
    var cover: String? = ""

    /**
     * 背景封面
     */
    var backgroundCover: String? = ""

    /**
     * 风格摘要
     */
    var summary: String? = ""

    /**
     * 风格标题
     */
    var title: String? = ""

    /**
     * 逻辑删除
     */
    var isDel: Int? = 0

    /**
     * 排序
     */
    var sort: Int? = 0

    /**
     * 文章数量
     */
    var articleSum: Int? = 0
}
