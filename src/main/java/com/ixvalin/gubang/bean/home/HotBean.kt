/*
 * Pairs one Wind item with its paged list of articles.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable
import java.util.ArrayList

class HotBean : Serializable {
    var windArticlePage: ResponseBase<ArrayList<zlArticle>>? = null
    var wind: Wind? = null
}
