/*
 * Binds one comment-notification row: sender avatar, level icon, nickname, author badge, relative
 * time, comment text, and the title and picture of the subject that was commented on. The comment
 * text is shown plain when the sender id matches the stored user id; otherwise it gets a red 回复了您
 * prefix. A deleted comment hides the text and shows the deleted label instead. The subject
 * picture is chosen by commentType.
 */
package com.ixvalin.gubang.adapter.mine

import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.utils.SpUtils

class MyMsgAdapter : BaseQuickAdapter<CommentMsgBean, BaseViewHolder>(R.layout.item_my_msg) {

    private var mReplyClickListener: OnReplyClickListener? = null

    interface OnReplyClickListener {
        fun onAllReplayClick(commentId: Int)
        fun onReplyClick(msgbean: CommentMsgBean)
    }

    fun setReplyClickLister(replyClickListener: OnReplyClickListener?) {
        mReplyClickListener = replyClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: CommentMsgBean?) {

        var img = helper?.getView<RoundImageView>(R.id.img)
        var imgDetail = helper?.getView<RoundImageView>(R.id.img_detail)

        var imgVip = helper?.getView<ImageView>(R.id.img_vip)
        var tvName = helper?.getView<TextView>(R.id.tv_name)
        var tvZuozhe = helper?.getView<TextView>(R.id.tv_zuozhe)
        var tvTime = helper?.getView<TextView>(R.id.tv_time)
        var tvContent = helper?.getView<TextView>(R.id.tv_content)
        var tvDeleted = helper?.getView<TextView>(R.id.tv_deleted)
        var tvMsgCotent = helper?.getView<TextView>(R.id.tv_msg_content)


        // The app logo drawable is passed for both drawable arguments of the avatar load.
        GlideUtils.loadPlaceImage(mContext,item?.fromAvatarUrl,img,ContextCompat.getDrawable(mContext,R.mipmap.icon_logo),ContextCompat.getDrawable(mContext,R.mipmap.icon_logo))

        // TextUtils.isEmpty treats null as empty, so a null or empty fromLevelIcon hides the icon
        // view.
        if (!TextUtils.isEmpty(item?.fromLevelIcon)) {
            imgVip?.visibility = View.VISIBLE
            GlideUtils.loadImage(mContext, item?.fromLevelIcon, imgVip)
        } else {
            imgVip?.visibility = View.GONE
        }

        tvName?.text = item?.fromNickName



        when(item?.fromIsAuthor){
            1->{
                tvZuozhe?.visibility = View.VISIBLE
            }

            else ->{
                // INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not
                // shift between authors and others. Any fromIsAuthor other than 1, including null,
                // hides the badge.
                tvZuozhe?.visibility = View.INVISIBLE
            }
        }

        tvTime?.text = DateUtils.getDateLastNowString(item?.createTime,"yyyy-MM-dd HH:mm:ss")

        //不是自己发的回复，内容前加“回复了您”
        if(SpUtils.getUserId() == item?.fromUid){
            tvContent?.text = item?.content
        }else{
            // Html.fromHtml parses the whole string, so the prefix renders red and any markup
            // inside content is interpreted too.
            tvContent?.text = Html.fromHtml("<font color='#ED3535'>回复了您: </font>" + item?.content)
        }

        // Only isDel == 1 counts as deleted. Both branches set both views because rows are
        // recycled.
        if (item?.isDel == 1) {
            tvDeleted?.visibility = View.VISIBLE
            tvContent?.visibility = View.GONE
        } else {
            tvDeleted?.visibility = View.GONE
            tvContent?.visibility = View.VISIBLE
        }

        tvMsgCotent?.text = item?.subjectTitle

//                评论类型类型: 1评论, 2提问, 3动态 4问答回复
        when(item?.commentType){
            ConstantsConfig.COMMENT_TYPE_ARTICLE ->{
                GlideUtils.loadPlaceImage(mContext,item?.subjectCover,imgDetail,ContextCompat.getDrawable(mContext,R.mipmap.icon_list_simple),ContextCompat.getDrawable(mContext,R.mipmap.icon_list_simple))
            }

            ConstantsConfig.COMMENT_TYPE_DYNEMIC ->{
                GlideUtils.loadImage(mContext,ContextCompat.getDrawable(mContext,R.mipmap.icon_dynamic_defult),imgDetail)

            }
            // The literal 4 shares the question picture. A commentType that matches none of these
            // branches starts no new load into imgDetail.
            ConstantsConfig.COMMENT_TYPE_QUESTION,4 ->{
                GlideUtils.loadImage(mContext,ContextCompat.getDrawable(mContext,R.mipmap.icon_question_defult),imgDetail)
            }
        }

    }
}
