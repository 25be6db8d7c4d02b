/*
 * One row of a multi-type list. The adapter library reads itemType through MultiItemEntity, and
 * itemType returns typeLayout, which callers set to a TYPE_ constant to choose the row layout. The
 * other fields carry article, column, stock and answer data for whichever row type is shown.
 */
package com.ixvalin.gubang.bean.home

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable
import java.util.ArrayList

class MainNewBean : MultiItemEntity, Serializable {

    /**
     * Layout keys returned through itemType; a row left at the typeLayout default of 0 matches
     * none of them.
     */
    companion object {
        // 表头
        val TYPE_HEAD = 1
        // 新闻
        val TYPE_NEWS = 2
        // 快速阅读
        val TYPE_FAST_READ = 3
        // 高悬知点
        val TYPE_QUESTION = 4
    }

    // 列表项类型即布局类型
    override val itemType: Int
        get() = typeLayout

    // 新闻评论数量
    var commentSum: Int? = 0
    var zlType: Int? = 0

    //封面图片
    var cover: String? = null

    //图片
    var imgList: ArrayList<String>? = null

    //新闻标题
    var title: String? = ""

    /**
     * 文章类型
     */
    var type: String? = ""

    // 摘要
    var summary: String? = ""

    // 正文
    var content: String? = ""

    //创建时间
    var createTime: String? = ""

    // 更新时间
    var updateTime: String? = ""

    // 置顶
    var stick: Int? = 0

    // 开放时间
    var upTime: String? = ""

    /**
     * Renames the generated setter so it does not clash with the explicit setTypeLayout(Int)
     * below; both write the same field.
     */
    @set:JvmName("typeLayout")
    var typeLayout: Int = 0

    fun setTypeLayout(typeLayout: Int) {
        this.typeLayout = typeLayout
    }

    var id: String? = ""

    var zlId: Int? = 0
    var zlName: String? = ""

    var zlSubscribeType: Int? = 0

    var stockCode: String? = ""

    var stockName: String? = ""

    // 是否可看
    var isOpen: Int? = 0
    // 是否置顶
    var openStick: Int? = 0
    // 点赞数量
    var likeSum: Int? = 0
    // 阅读量
    var readingSum: Int? = 0
    // 是否点赞
    var isLike: Int? = 0

    var increPer: String? = ""

    var subjectId: Int? = 0

    // 答疑的ID
    var zlAnswersId: Int? = 0

    var zlAvatarUrl: String? = ""

}
