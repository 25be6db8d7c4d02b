package com.ixvalin.gubang.bean.mine

import java.io.Serializable
import java.util.ArrayList

/**
 * No serialVersionUID is declared, so field changes break older serialized copies. zlSubscribeType
 * starts at -1 and cover at null, unlike the 0 or empty defaults.
 */
class DynamicBean : Serializable {
    var id: Int? = 0
    /** 标题 */
    var title: String? = ""

    /** 内容*/
    var content: String? = ""

    /** 标签 */
    var label: String? = ""

    /** 状态 */
    var status: Int? = 0

    /** 创建时间 */
    var createTime: String? = ""

    /** 作者id */
    var zlId: Int? = 0

    /** 点赞总数 */
    var likeSum: Int? = 0

    /** 评论总数 */
    var commentSum: Int? = 0

    /** 阅读数 */
    var readingSum: Int? = 0

    /** 收藏数 */
    var collectionSum: Int? = 0

    /** 作者名称 */
    var zlName: String? = ""

    /** 作者头像url */
    var zlAvatarUrl: String? = ""

    /** 分类名称 */
    var classifyName: String? = ""

    /** 详情 */
    var detail: String? = ""

    /** 是否删除 */
    var isDel: Int? = 0

    /** 是否点赞 */
    var isLike: Int? = 0

    /** 订阅类型 */
    var zlSubscribeType: Int? = -1

    /** 封面 */
    var cover: String? = null

    /** 推荐位 */
    var recommend: Int? = 0

    /** 预约推荐位 */
    var openRecommend: Int? = 0

    /** 预约推荐位时间 */
    var recommendTime: String? = ""

    /** 标签代码 */
    var stockLabelCodeArr: String? = ""

    /** 标签名称 */
    var stockLabelNameArr: String? = ""

    /** 标签 */
    var stockLabelArr: String? = ""

    /** 图片描述 */
    var downMsg: String? = ""

    /** 推荐值 */
    var sort: Int? = 0

    /** 图片列表 */
    var trendsImgList: ArrayList<PicDetailBean>? = null

    /** 是否公开 */
    var isOpen: Int? = 0

    /** 是否收藏 */
    var isCollection: Int? = 0

    /** 摘要 */
    var summary: String? = ""

    /**
     * Kept as a raw String, like createTime.
     */
    var upTime: String? = ""
}
