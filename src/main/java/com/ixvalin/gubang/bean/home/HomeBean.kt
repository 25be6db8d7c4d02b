/*
 * Bundles four paged lists for the home screen: banners, quick highlights, navigation classifies
 * and column articles. Each list sits inside a ResponseBase and may be null.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable
import java.util.ArrayList

class HomeBean : Serializable {

    //banner
    var bannerPage: ResponseBase<ArrayList<Banner>>? = null

    //快速看点
    var windPage: ResponseBase<ArrayList<Wind>>? = null

    //导航
    var zlArticleClassifyPage: ResponseBase<ArrayList<zlArticleClassify>>? = null

    //专栏文章列表接口
    var zlArticlePage: ResponseBase<ArrayList<zlArticle>>? = null
}
