package com.ixvalin.gubang.bean.home

import com.ixvalin.gubang.bean.mine.PicDetailBean
import java.io.Serializable

/**
 * Java serialization walks the nested lists too, so PicDetailBean and MainNewBean must stay
 * Serializable or writing a non-null list throws NotSerializableException.
 */
class zlArticle : Serializable {
    /**
     * 文章id
     */
    var articleId: Int? = 0

    /**
     * 分类id
     */
    var classifyId: Int? = 0

    /**
     * 分类名称
     */
    var classifyName: String? = ""

    /**
     * 收藏总数
     */
    var collectionSum: Int? = 0

    /**
     * 评论总数
     */
    var commentSum: Int? = 0

    /**
     * 创建时间
     */
    var createTime: String? = ""

    /**
     * 详细信息
     */
    var detail: String? = ""

    /**
     * 内容
     */
    var content: String? = ""

    /**
     * 下载信息
     */
    var downMsg: String? = ""

    /**
     * 文章id
     */
    var id: Int? = 0

    /**
     * 封面
     */
    var cover: String? = null

    /**
     * 是否收藏
     */
    @set:JvmName("setCollection")
    var isCollection: Int? = 0

    /**
     * 逻辑删除 0-正常 1-删除
     */
    var isDel: Int? = 0

    /**
     * 是否点赞
     */
    @set:JvmName("setLike")
    var isLike: Int? = 0

    /**
     * 是否公开
     */
    @set:JvmName("setOpen")
    var isOpen: Int? = 0

    /**
     * 文章标签 空格隔开:原创文章 通用文章
     */
    var label: String? = ""

    /**
     * 点赞总数
     */
    var likeSum: Int? = 0

    /**
     * 阅读总数
     */
    var readingSum: Int? = 0

    /**
     * 推荐内容 0-否 1-是
     */
    var recommend: Int? = 0

    /**
     * 推荐时间
     */
    var recommendTime: String? = ""

    /**
     * 排序
     */
    var sort: Int? = 0

    /**
     * 审核状态0-待审核 1-通过 2-不通过
     */
    var status: Int? = 0

    /**
     * 关联股票 空格隔开:河钢股份,比亚迪
     */
    var stockLabelArr: String? = ""

    /**
     * 关联股票代码  空格隔开:河钢股份,比亚迪
     */
    var stockLabelCodeArr: String? = ""

    /**
     * 关联股票简称 空格隔开:河钢股份,比亚迪
     */
    var stockLabelNameArr: String? = ""

    /**
     * 关联股票名 比亚迪
     */
    var stockName: String? = ""

    /**
     * 关联股票代码  比亚迪
     */
    var stockCode: String? = ""

    /**
     * 涨跌幅 6.6
     */
    var increPer: String? = ""


    /**
     * 文章简介
     */
    var summary: String? = ""

    /**
     * 文章标题
     */
    var title: String? = ""

    /**
     * 文章更新时间
     */
    var upTime: String? = ""

    /**
     * 专栏头像链接
     */
    var zlAvatarUrl: String? = ""

    /**
     * 作者(专栏作者id)
     */
    var zlId: Int? = 0

    /**
     * 专栏名称
     */
    var zlName: String? = ""

    /**
     * 订阅状态
     * 0-未订阅 1-月订阅 2-季订阅 3-半年订阅 4-年订阅
     */
    var zlSubscribeType: Int? = 1

    /**
     * 专栏类型
     * 0-壳专栏 1-个人专栏 2-机构专栏
     */
    var zlType: Int? = 0

    /**
     * 推荐内容 0-否 1-是
     */
    var openRecommend: Int? = 0

    var openStick: Int? = 0

    var stick: Int? = 0

    /**
     * Null by default rather than empty, so readers must null-check before iterating.
     */
    var trendsImgList: ArrayList<PicDetailBean>? = null
    /**
     * Typed as ArrayList rather than List, so the field itself is a concrete serializable class.
     */
    var esZlArticleList: ArrayList<MainNewBean>? = null

}
