/*
 * Bundles the serializable detail of one article: a subscribe type, the zl object, the zlArticle
 * and its comments.
 */
package com.ixvalin.gubang.bean

import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticle
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import java.io.Serializable
import java.util.ArrayList

/**
 * 新闻详情对象
 */
class NewsDetailBean : Serializable{

    var zlSubscribeType: Int? = 0
    var zl: SpecialColmnDetailBean? = null
    var zlArticle: zlArticle? = null
    /**
     * The comment list sits inside the ResponseBase wrapper and is null until set, so callers must
     * null-check before reaching it.
     */
    var zlArticleCommentDtoPage: ResponseBase<ArrayList<CommentMsgBean>>? = null
}
