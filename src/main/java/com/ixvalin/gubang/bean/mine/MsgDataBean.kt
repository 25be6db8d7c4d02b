/*
 * Groups a page of comment messages and a page of system notices with their unread counts.
 */
package com.ixvalin.gubang.bean.mine

import com.ixvalin.gubang.bean.home.ResponseBase

import java.io.Serializable
import java.util.ArrayList

class MsgDataBean : Serializable {
    var zlCommentMessagePage: ResponseBase<ArrayList<CommentMsgBean>>? = null
    var systemNoticePage: ResponseBase<ArrayList<SystemMsgBean>>? = null
    var newZlCommentMessage: Int? = 0 // 未读评论消息数
    var newSystemMessage: Int? = 0
}
