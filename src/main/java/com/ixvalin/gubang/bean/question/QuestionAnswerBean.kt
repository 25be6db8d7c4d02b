/*
 * Serializable holder for one answer in an investment Q&A. It carries the answer text and its like
 * counts, the stock it concerns, the answerer's profile and subscription state, and a paged list
 * of answer images.
 */
package com.ixvalin.gubang.bean.question

import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.PicDetailBean

import java.io.Serializable
import java.util.ArrayList

/**
投资问答实体
 */
class QuestionAnswerBean: Serializable {
    /**
     * Every field is nullable even though it starts with an empty string or zero, so readers must
     * still handle null.
     */
    var downMsg : String? = ""
    var content : String? = ""
    var createTime : String? = ""
    var commentId : Int ? = 0
    var id : Int? = 0
    var isDel : Int? = 0
    var isRead : Int? = 0
    var isReadUid : Int? = 0
    var isLike : Int? = 0
    var likeSum : Int? = 0
    var sort : Int? = 0
    var zlQuestionId :Int? = 0
    var stockName : String? = ""
    var stockCode : String? = ""
    var increPer: String?="" //股票涨跌幅

    var zlId: Int? = 0
    var zlType: Int? = 0  //股评师:2
    var zlAvatarUrl: String? = ""
    var zlName: String? = ""

    var zlSubscribeType: Int? = 0    //是否已订阅 1:已订阅  0:未订阅  -1自己
    /*回答图片*/
    var zlAnswersImgPage: ResponseBase<ArrayList<PicDetailBean>>? = null

}
