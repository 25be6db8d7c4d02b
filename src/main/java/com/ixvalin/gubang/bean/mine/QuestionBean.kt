/*
 * Carries one question post: its text, cover and author, its classification, its like, comment and
 * read counts, and its moderation and recommendation fields. Flags such as isLike, isDel and
 * isOpen are Ints rather than Booleans.
 */
package com.ixvalin.gubang.bean.mine

import java.io.Serializable

class QuestionBean : Serializable {
    /**
     * id and classifyId default to -1, while the other numbers here default to 0.
     */
    var id: Int? = -1
    var cover: String? = ""
    var content: String? = ""
    var createTime: String? = ""
    var title: String? = ""
    var zlName: String? = ""
    var zlId: Int? = 0
    var zlAvatarUrl: String? = ""
    var collectionSum: Int? = 0
    var isLike: Int? = 0
    var label: String? = ""
    var classifyId: Int? = -1
    var classifyName: String? = ""
    var readingSum: Int? = 0
    /**
     * The stock label arrays are held as single strings, not lists.
     */
    var stockLabelArr: String? = ""
    var likeSum: Int? = 0
    var status: Int? = 0
    var isDel: Int? = 0
    var isOpen: Int? = 0
    var isCollection: Int? = 0
    var summary: String? = ""
    var commentSum: Int? = 0
    var answersSum: Int? = 0
    var sort: Int? = 0
    var recommendTime: String? = ""
    var upTime: String? = ""
    var recommend: Int? = 0
    var downMsg: String? = ""
    var detail: String? = ""
    var stockLabelNameArr: String? = ""
    var stockLabelCodeArr: String? = ""
}
