package com.ixvalin.gubang.bean.mine

import com.ixvalin.gubang.bean.home.ResponseBase
import java.io.Serializable

/**
 * Groups one CommentMsgBean with a ResponseBase page holding a list of replies.
 */
class ReplayDetailBean : Serializable {
    var comment: CommentMsgBean? = null
    var commentReplyPage: ResponseBase<ArrayList<CommentMsgBean>>? = null
}
