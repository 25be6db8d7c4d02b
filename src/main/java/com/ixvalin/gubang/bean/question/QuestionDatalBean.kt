/*
 * Serializable holder for a question's detail. It keeps the question itself plus separate paged
 * lists of its answers and its comments, each wrapped in ResponseBase and null until set.
 */
package com.ixvalin.gubang.bean.question

import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.bean.mine.QuestionBean

import java.io.Serializable
import java.util.ArrayList

/**
问答详情实体
 */
class QuestionDatalBean: Serializable {
    var zlQuestion: QuestionBean? = null
    var zlAnswersDtoPage : ResponseBase<ArrayList<QuestionAnswerBean>>? = null  //回答列表分页
    var zlQaCommentDtoPage : ResponseBase<ArrayList<CommentMsgBean>>? = null  //评论列表分页

}
