/*
 * Declares the app's HTTP endpoints as one Retrofit service interface, which Retrofit turns into
 * requests from each method's annotations. Calls fall into three groups: GETs with query or path
 * values, form POSTs built from a field map, and POSTs that carry only an id in the path. Most
 * methods return an RxJava Observable of Response<T>, while createCharge returns a Retrofit Call.
 * Paths without a leading slash resolve against the base URL's path, and the few that start with
 * "/" resolve against the host root. Paged lists take pageNum and pageSize queries.
 */
package com.ixvalin.gubang.net

import com.ixvalin.comlibrary.request.Response
import com.ixvalin.gubang.bean.BannerDetailBean
import com.ixvalin.gubang.bean.CodeReceiveBean
import com.ixvalin.gubang.bean.CodeSelfBean
import com.ixvalin.gubang.bean.DynamicDetailBean
import com.ixvalin.gubang.bean.HistoryIntegrationBean
import com.ixvalin.gubang.bean.IntegrationBean
import com.ixvalin.gubang.bean.NewsDetailBean
import com.ixvalin.gubang.bean.SigninBean
import com.ixvalin.gubang.bean.SpecialColmnDetailBean
import com.ixvalin.gubang.bean.VersionInfoBean
import com.ixvalin.gubang.bean.fast.FastReadBean
import com.ixvalin.gubang.bean.home.HomeBean
import com.ixvalin.gubang.bean.home.HotBean
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.NewHotBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticle
import com.ixvalin.gubang.bean.home.zlArticleClassify
import com.ixvalin.gubang.bean.mine.DynamicBean
import com.ixvalin.gubang.bean.mine.EvaluationBean
import com.ixvalin.gubang.bean.mine.MineBean
import com.ixvalin.gubang.bean.mine.MsgDataBean
import com.ixvalin.gubang.bean.mine.PayEndBean
import com.ixvalin.gubang.bean.mine.QuestionBean
import com.ixvalin.gubang.bean.mine.ReplayDetailBean
import com.ixvalin.gubang.bean.mine.YandouDetailBean
import com.ixvalin.gubang.bean.order.MyZlOrderBean
import com.ixvalin.gubang.bean.order.OrderResultBean
import com.ixvalin.gubang.bean.order.PayReceiveBean
import com.ixvalin.gubang.bean.order.RiskResultBean
import com.ixvalin.gubang.bean.question.QuestionDatalBean
import com.ixvalin.gubang.bean.zlDetailBean

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {

    /**
     *普通登录
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/noAuth/mobile/regOrLogin")
    fun regOrLogin(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<SigninBean>>

    /**
     *微信登录
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/noAuth/wechatLoginAndroid")
    fun wechatLogin(
        @Query("channel") channel: String,
        @Query("accessToken") accessToken: String,
        @Query("openId") openId: String,
        @Query("state") state: String
    ): Observable<Response<SigninBean>>

    /**
     *绑定手机号
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/noAuth/wechatLoginAndroid2")
    fun wechatLogin2(
        @Query("channel") channel: String,
        @Query("openId") openId: String,
        @Query("kaptcha") kaptcha: String,
        @Query("mobilePhone") mobilePhone: String
    ): Observable<Response<SigninBean>>

    /**
     *发送短信验证码
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/noAuth/sendSMS")
    fun sendSMS(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *首页
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/m/home/index")
    fun index(): Observable<Response<HomeBean>>

    /**
     *专栏详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v5/common/zl/detail/{zlId}")
    fun zlDetail(
        @Path("zlId") zlId: Int
    ): Observable<Response<zlDetailBean>>

    /**
     *文章分类
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlArticle/articleClassify/list")
    fun articleClassify(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("articleClassifyId") articleClassifyId: Int
    ): Observable<Response<ResponseBase<ArrayList<zlArticle>>>>

    /**
     *专栏文章列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlArticle/zl/list")
    fun articlezl(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("zlId") zlId: Int
    ): Observable<Response<ResponseBase<ArrayList<zlArticle>>>>

    /**
     *文章详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlArticle/detail/{zlArticleId}")
    fun newsDetail(
        @Path("zlArticleId") zlArticleId: Int
    ): Observable<Response<NewsDetailBean>>

    /**
     *文章点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlArticle/like/add/{zlArticleId}")
    fun favourArticle(@Path("zlArticleId") zlArticleId: Int): Observable<Response<Any>>

    /**
     *取消文章点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlArticle/like/delete/{zlArticleId}")
    fun favourDelteArticle(@Path("zlArticleId") zlArticleId: Int): Observable<Response<Any>>

    /**
     *取消收藏文章
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlArticle/collection/delete/{zlArticleId}")
    fun articleCancelQuestion(@Path("zlArticleId") zlArticleId: Int): Observable<Response<Any>>

    /**
     *收藏文章
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlArticle/collection/add/{zlArticleId}")
    fun collectArticle(@Path("zlArticleId") zlArticleId: Int): Observable<Response<Any>>

    /**
     *分享文章数+1
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlArticle/share/{zlArticleId}")
    fun shareArticle(@Path("zlArticleId") zlArticleId: Int): Observable<Response<Any>>

    /**
     *分享文章卡片+1
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlArticle/share/card/{zlArticleId}")
    fun shareArticleCard(@Path("zlArticleId") zlArticleId: Int): Observable<Response<Any>>

    /**
     *文章收藏列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlArticle/collection/list")
    fun articleCollection(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<zlArticle>>>>

    /**
     *快讯详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlTrend/detail/{zlTrendsId}")
    fun dynamicDetail(
        @Path("zlTrendsId") zlTrendsId: Int
    ): Observable<Response<DynamicDetailBean>>

    /**
     *文章快讯
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlTrend/recommend/list")
    fun quickNews(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("keyword") keyword: String?
    ): Observable<Response<ResponseBase<ArrayList<DynamicBean>>>>

    /**
     *社区
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlTrend/list")
    fun dynamicZl(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("zlId") zlId: Int
    ): Observable<Response<ResponseBase<ArrayList<DynamicBean>>>>

    /**
     *删除评论
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/comment/delete/{commentId}")
    fun deleteComment(
        @Path("commentId") commentId: Int
    ): Observable<Response<Any>>

    /**
     *添加评论回复
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/comment/reply/create")
    fun createReplyComment(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *创建评论
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/comment/create")
    fun createComment(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *全部评论
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/comment/list")
    fun commentAll(
        @Query("commentType") commentType: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("subjectId") subjectId: Int
    ): Observable<Response<Any>>

    /**
     *全部回复
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/comment/reply/list")
    fun commentReplyAll(
        @Query("commentId") commentId: Int,
        @Query("commentType") commentType: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("subjectId") subjectId: Int
    ): Observable<Response<ReplayDetailBean>>

    /**
     *股票详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/other/stock/detail/{stockCode}")
    fun codeDetail(
        @Path("stockCode") stockCode: String
    ): Observable<Response<CodeReceiveBean>>

    /**
     *分享快讯数+1
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/share/{zlTrendsId}")
    fun shareFastRead(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *分享快讯卡片+1
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/share/card/{zlTrendsId}")
    fun shareZLCard(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *取消快讯点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/like/delete/{zlTrendsId}")
    fun favourDelteDynamic(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *快讯点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/like/add/{zlTrendsId}")
    fun favourDynamic(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *取消收藏快讯
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/collection/delete/{zlTrendsId}")
    fun collectDelteDynamic(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *收藏快讯
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/collection/add/{zlTrendsId}")
    fun collectDynamic(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *快讯收藏列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlTrend/collection/list")
    fun collectionDynamic(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<DynamicBean>>>>

    /**
     *删除快讯收藏列表
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlTrend/collection/delete/{zlTrendsId}")
    fun collectionDelete(@Path("zlTrendsId") zlTrendsId: Int): Observable<Response<Any>>

    /**
     *问小助分类
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlQa/classify/list")
    fun classifyQuestion(): Observable<Response<ResponseBase<ArrayList<zlArticleClassify>>>>

    /**
     *所有问小助列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlQa/list")
    fun questionList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("classifyId") classifyId: Int,
        @Query("zlId") zlId: Int
    ): Observable<Response<ResponseBase<ArrayList<QuestionBean>>>>

    /**
     *创建问小助
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/zlQa/create")
    fun createQuestion(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *问小助分享数+1
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/share/{zlQuestionId}")
    fun shareQuestion(@Path("zlQuestionId") zlQuestionId: Int): Observable<Response<Any>>

    /**
     *问小助卡片share+1
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/share/card/{zlQuestionId}")
    fun shareQuestionCard(@Path("zlQuestionId") zlQuestionId: Int): Observable<Response<Any>>

    /**
     *问小助详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlQa/detail/{zlQuestionId}")
    fun questionDetail(
        @Path("zlQuestionId") zlQuestionId: Int
    ): Observable<Response<QuestionDatalBean>>

    /**
     *问小助点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/zlAnswers/like/add/{zlAnswersId}")
    fun favourQuestion(@Path("zlAnswersId") zlAnswersId: Int): Observable<Response<Any>>

    /**
     *回答点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/zlAnswers/like/add/{zlAnswersId}")
    fun favour(@Path("zlAnswersId") zlAnswersId: Int): Observable<Response<Any>>

    /**
     *取消回答点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/zlAnswers/like/delete/{zlAnswersId}")
    fun unFavour(@Path("zlAnswersId") zlAnswersId: Int): Observable<Response<Any>>

    /**
     *问小助收藏
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/collection/add/{zlQuestionId}")
    fun collectQuestion(@Path("zlQuestionId") zlQuestionId: Int): Observable<Response<Any>>

    /**
     *问小助收藏列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zlQa/collection/list")
    fun collectionQuestion(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<QuestionBean>>>>

    /**
     *删除问小助收藏列表
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/collection/delete/{zlQuestionId}")
    fun collectionCancelQuestion(@Path("zlQuestionId") zlQuestionId: Int): Observable<Response<Any>>

    /**
     *取消问小助点赞
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zlQa/zlAnswers/like/delete/{zlAnswersId}")
    fun favourDeleteQuestion(@Path("zlAnswersId") zlAnswersId: Int): Observable<Response<Any>>

    /**
     *专栏/分类 切换
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/zl/my/list")
    fun myZl(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<SpecialColmnDetailBean>>>>

    /**
     *所有专栏
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v5/common/zl/list")
    fun allZl(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<SpecialColmnDetailBean>>>>

    /**
     *热销/最新
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v5/common/zl/list")
    fun hotZl(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<SpecialColmnDetailBean>>>>

    /**
     *优先
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v5/common/zl/list")
    fun priorityZl(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<SpecialColmnDetailBean>>>>

    /**
     *轮播详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/other/banner/detail/{bannerId}")
    fun bannerDetail(
        @Path("bannerId") bannerId: Int
    ): Observable<Response<BannerDetailBean>>

    /**
     *移除自选股
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/stock/follow/del")
    fun stockDelete(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *获取自选股列表(V4)
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/stock/my/list")
    fun codeSelf(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("direction") direction: String,
        @Query("sort") sort: String
    ): Observable<Response<ResponseBase<ArrayList<CodeSelfBean>>>>

    /**
     *添加自选股
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/stock/follow/add")
    fun stockAdd(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *搜索股票
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/stock/search")
    fun stockSearch(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<ResponseBase<ArrayList<CodeSelfBean>>>>

    /**
     *风向标
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/other/wind/list")
    fun hotList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<NewHotBean>>>>

    /**
     *风向标详情
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/other/wind/detail/{windId}")
    fun hotDetail(
        @Path("windId") windId: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<HotBean>>

    /**
     *置顶股票
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/stock/follow/setStick")
    fun setStickTop(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *取消置顶股票
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/stock/follow/setNotStick")
    fun setNotStick(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *综合搜索
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/3in1/search")
    fun discoverySearch(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>

    /**
     *获取我的问小助列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/3in1/qa/my/list")
    fun myQuestion(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>

    /*
     *        搜索
     */

    /**
     *搜索文章
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/search/zlArticle")
    fun searchArticle(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<ResponseBase<ArrayList<zlArticle>>>>

    /**
     *搜索快讯
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/search/quickNews")
    fun searchFastRead(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<ResponseBase<ArrayList<FastReadBean>>>>

    /**
     *搜索问小助
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/search/zlQa")
    fun searchQuestion(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<ResponseBase<ArrayList<QuestionBean>>>>

    /**
     *搜索专栏
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/search/zl")
    fun searchSpecial(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<ResponseBase<ArrayList<SpecialColmnDetailBean>>>>

    /**
     *增加点赞数
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/comment/like/add")
    fun likeAdd(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *减少点赞数
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/v4/common/comment/like/del")
    fun likeDelete(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *获取关于股票内容(资讯/快讯/风向标/问小助)
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/3in1/stock/other")
    fun stockContent(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("stockCode") stockCode: String
    ): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>

    /**
     *浏览专栏内容
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/3in1/zlContent")
    fun zlContent(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("zlId") zlId: Int
    ): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>

    /**
     *关注专栏
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/v4/common/zl/subscribeForFree/{zlId}")
    fun subscribeForFree(
        @Path("zlId") zlId: Int
    ): Observable<Response<Any>>

    /**
     *取消关注专栏
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/v4/common/zl/unsubscribe/{zlId}")
    fun unsubscribeForFree(
        @Path("zlId") zlId: Int
    ): Observable<Response<Any>>

    /**
     *发现列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/3in1/discovery")
    fun discovery(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("keyword") keyword: String?
    ): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>

    /**
     *订阅专栏
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/zl/subscribe/{zlId}")
    fun subscribeZl(
        @Path("zlId") zlId: Int,
        @Query("num") num: Int,
        @Query("type") type: Int
    ): Observable<Response<Any>>

    /**
     *订阅列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/3in1/subscribe")
    fun subscribeList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("keyword") keyword: String?
    ): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>

    /**
     *3in1收藏
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/v4/common/3in1/collection")
    fun collection(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<MainNewBean>>>>


    /*
     *        签到
     */

    /**
     *签到接口
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/my/dailyCheckIn")
    fun dailyCheckIn(): Observable<Response<Any>>

    /**
     *我的信息首页
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/m/my/index")
    fun mineIndex(): Observable<Response<MineBean>>

    /**
     *通知公告列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/my/system/notice/list")
    fun systemMessage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<MsgDataBean>>

    /**
     *专栏消息列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/my/zlMessage/list")
    fun zlMessage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<MsgDataBean>>

    /**
     *修改手机号
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/my/user/mobilePhone/update")
    fun upDatePhone(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *修改昵称
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("api/common/my/user/name/update")
    fun upDateNickName(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *修改头像
     */
    @Multipart
    @POST("api/common/my/user/avatar/update")
    fun upDateHead(@Part file: MultipartBody.Part): Observable<Response<Any>>

    /**
     *风险评测列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("/api/v5/common/getUserTestQuestions")
    fun getUserTestQuestions(): Observable<Response<ArrayList<RiskResultBean>>>


    /**
     *风险测评结果
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("/api/v5/common/damoRiskCheck")
    fun DamoRiskCheck(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<EvaluationBean>>

    /**
     *当前积分
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/my/points/index")
    fun currentIntegration(): Observable<Response<IntegrationBean>>

    /**
     *历史记录
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/my/points/list")
    fun historyIntegration(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBase<ArrayList<HistoryIntegrationBean>>>>

    /**
     *验证实名制
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("/api/v5/common/addIDCard")
    fun addIDCard(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<Any>>

    /**
     *支付
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/common/pay/createCharge")
    fun createCharge(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<PayEndBean>

    /**
     *烟豆列表
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/pay/yandouList")
    fun yandouList(): Observable<Response<ArrayList<Int>>>

    /**
     *兑换历史
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("api/common/my/yandou/list")
    fun historyYandou(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<YandouDetailBean>>

    /**
     *test页面 兑换
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("api/test/addYanDou")
    fun addYanDou(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<PayEndBean>>

    /**
     *test 支付
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("/api/v5/test/pay/createPay")
    fun testPay(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<PayReceiveBean>>

    /**
     *查询支付是否成功
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("/api/v5/common/pay/isPaySuccess")
    fun isPaySuccess(
        @Query("orderNo") orderNo: String
    ): Observable<Response<OrderResultBean>>

    /**
     *收费页面
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("/api/v5/common/pay/paySubscribe")
    fun paySubscribe(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<PayReceiveBean>>

    /*
     * 是否已实名认证
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("/api/v5/common/whetherWiteIDCard")
    fun whetherWiteIDCard(
    ): Observable<Response<Boolean>>

    /*
     * 专栏订阅记录
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @GET("/api/v5/common/zlSubscribeRecord/list")
    fun zlSubscribeRecord(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<Response<ResponseBase<ArrayList<MyZlOrderBean>>>>

    /*
     * 软件升级
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("/api/v5/common/isMustUpdate")
    fun isMustUpdate(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<Response<VersionInfoBean>>
}
