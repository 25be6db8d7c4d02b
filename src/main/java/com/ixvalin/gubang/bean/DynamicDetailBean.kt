/*
 * Bundles a column detail, a zlArticle entry and a ResponseBase-wrapped list of CommentMsgBean
 * items, each null until set.
 */
package com.ixvalin.gubang.bean

import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticle
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import java.io.Serializable
import java.util.ArrayList

class DynamicDetailBean:Serializable {
    var zl: SpecialColmnDetailBean? = null
    var zlTrendsDto: zlArticle? = null
    var zlTrendsCommentDtoPage: ResponseBase<ArrayList<CommentMsgBean>>? = null
}
