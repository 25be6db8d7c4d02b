/*
 * Holds one comment message as a serializable bean of mutable, nullable fields describing the
 * sender, receiver, subject and author, with numeric flags stored as Int rather than Boolean.
 * Replies nest recursively: commentReplyPage wraps a list of further CommentMsgBean objects, so
 * one instance can carry a whole reply thread.
 */
package com.ixvalin.gubang.bean.mine

import com.ixvalin.gubang.bean.home.ResponseBase

import java.io.Serializable
import java.util.ArrayList

/**
 * Because it implements Serializable, every field value, including the nested ResponseBase page,
 * must itself be serializable for the object to be written.
 */
class CommentMsgBean : Serializable {
    /**
     * Defaults to 0 rather than null, so a null check cannot tell an unset id from a real zero.
     */
    var id: Int? = 0
    /** 频道 */
    var channel: String? = ""

    /** 消息内容 */
    var content: String? = ""

    /** 发布时间 */
    var createTime: String? = ""

    /** 评论类型 */
    var commentType: Int? = 0

    /** 发消息人是否是作者 */
    var fromIsAuthor: Int? = 0

    /** 发送人头像 */
    var fromAvatarUrl: String? = ""

    /** 发送人等级图标 */
    var fromLevelIcon: String? = ""

    /** 发送消息人等级名称 */
    var fromLevelName: String? = ""

    /** 发送消息用户名 */
    var fromNickName: String? = ""

    /** 发送人的积分 */
    var fromUPoints: Int? = 0

    /** 发送人的权限 */
    var fromUType: Int? = 0

    /** 发送消息uid */
    var fromUid: Int? = 0

    var isQRead: Int? = 0

    var isQUid: Int? = 0

    /** 是否删除 */
    var isDel: Int? = 0

    /** 是否已读 */
    var isRead: Int? = 0

    var isReadUid: Int? = 0

    /** 父评论id */
    var parentId: Int? = 0

    /** 主题封面 */
    var subjectCover: String? = ""

    /** 主题标题 */
    var subjectTitle: String? = ""

    /** 收消息人头像 */
    var toAvatarUrl: String? = ""

    /** 消息主题id */
    var subjectId: Int? = 0

    /** 接收人是否是作者 */
    var toIsAuthor: Int? = 0

    /** 接收人等级图标 */
    var toLevelIcon: String? = ""

    /** 接收人等级名称 */
    var toLevelName: String? = ""

    /** 接收人名称 */
    var toNickName: String? = ""

    /** 接收人的积分 */
    var toUPoints: Int? = 0

    /** 接收人的权限 */
    var toUType: Int? = 0

    /** 接收消息uid */
    var toUid: Int? = 0

    /** 作者id */
    var zlId: Int? = 0

    /** 作者头像 */
    var zlAvatarUrl: String? = ""

    /** 作者名称 */
    var zlName: String? = ""

    /** 点赞总数 */
    var likeSum: Int? = 0

    /** 是否点赞 */
    var isLike: Int? = 0

    /** 回复列表 */
    var commentReplyPage: ResponseBase<ArrayList<CommentMsgBean>>? = null

    /**
     * These counters start at zero, and nothing in this class keeps them in step with likeSum or
     * hasFavor.
     */
    var favorNum: Int? = 0
    var favorDeleteNum: Int? = 0

    /** 是否点击  */
    var hasClick: Boolean = false
    /**
     * Like hasClick, this is a non-null Boolean starting false, unlike the nullable Int flags
     * above.
     */
    var hasFavor: Boolean = false

}
