/*
 * Binds each CommentMsgBean to an item_comment_msg row, showing the avatar, nickname, author tag
 * or level badge, time, the reply text or a deleted notice, and a like counter. Tapping the like
 * counter calls questAddLike or questDeleteLike depending on the bean's hasFavor flag, which
 * convert resets from isLike on every bind. Each request posts the comment id. On success, the
 * callback redraws the counter's icon, count and color in place and writes the new state back into
 * the bean, so later binds and taps match the screen. Failures and errors go only to the
 * subscriber's base handlers, and the row stays as it was.
 */
package com.ixvalin.gubang.adapter.comment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

/**
 * Every row uses one layout. Views are looked up through the holder on each bind, and every access
 * is null-safe because convert receives a nullable holder and item.
 */
class CommentReplayDetailAdapter : BaseQuickAdapter<CommentMsgBean, BaseViewHolder>(R.layout.item_comment_msg) {

    private var mReplyClickListener: OnReplyClickListener? = null
    fun setReplyClickLister(replyClickListener: OnReplyClickListener?) {
        this.mReplyClickListener = replyClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: CommentMsgBean?) {
        var head = helper?.getView<RoundImageView>(R.id.riv_comment_msg_head)
        var vip = helper?.getView<ImageView>(R.id.iv_comment_msg_item_vip)
        var name = helper?.getView<TextView>(R.id.tv_comment_msg_item_name)
        var author = helper?.getView<TextView>(R.id.tv_comment_msg_item_author)
        var time = helper?.getView<TextView>(R.id.tv_comment_msg_time)
        var content = helper?.getView<TextView>(R.id.item_comment_msg_tv_content)
        var delete = helper?.getView<TextView>(R.id.item_comment_tv_delete)
        var replyMsgRv = helper?.getView<RecyclerView>(R.id.item_comment_msg_reply_rv)
        var itemFavor = helper?.getView<TextView>(R.id.item_comment_msg_tv_like)
        GlideUtils.loadPlaceImage(mContext, item?.fromAvatarUrl, head, ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple),
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))

        name?.text = item?.fromNickName
        // Author rows (fromIsAuthor 1) show the author tag and hide the level badge. Other rows
        // keep the tag's space with INVISIBLE and show the badge only when a level icon URL is
        // present.
        when (item?.fromIsAuthor) {
            1 -> {
                author?.visibility = View.VISIBLE
                vip?.visibility = View.GONE
            }
            else -> {
                author?.visibility = View.INVISIBLE
                if (!TextUtils.isEmpty(item?.fromLevelIcon)) {
                    vip?.visibility = View.VISIBLE
                    GlideUtils.loadPlaceImage(mContext, item?.fromLevelIcon, vip,
                            ContextCompat.getDrawable(mContext, R.mipmap.icon_special_order),
                            ContextCompat.getDrawable(mContext, R.mipmap.icon_special_order))
                } else {
                    vip?.visibility = View.GONE
                }
            }
        }
        time?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")

        // The text reads as a reply to toNickName. Kotlin string templates print a null name or
        // content as the word null.
        content?.text = "@${item?.toNickName}: ${item?.content}"
        // A deleted comment (isDel 1) swaps the content line for the delete notice. Both views are
        // set in each branch because recycled holders keep their earlier visibility.
        when (item?.isDel) {
            1 -> {
                delete?.visibility = View.VISIBLE
                content?.visibility = View.GONE
            }
            else -> {
                delete?.visibility = View.GONE
                content?.visibility = View.VISIBLE
            }
        }
        // hasFavor is set from isLike on every bind, so the click handler below follows the bean
        // rather than whatever a recycled view last showed. For example, isLike 0 with likeSum 5
        // shows a grey icon and 5.
        when (item?.isLike) {
            1 -> {
                item?.hasFavor = true
                val txtDrawable = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
                itemFavor?.setCompoundDrawablesWithIntrinsicBounds(txtDrawable, null, null, null)
                itemFavor?.text = item?.likeSum.toString()
                itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
            }
            else -> {
                item?.hasFavor = false
                val txtDrawable = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
                itemFavor?.setCompoundDrawablesWithIntrinsicBounds(txtDrawable, null, null, null)
                itemFavor?.text = item?.likeSum.toString()
                itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_A8A8A8))
            }
        }
        // Each bind replaces the listener with one that captures this item. A null holder falls
        // back to position 0.
        itemFavor?.setOnClickListener {
            if (item?.hasFavor == true) {
                questDeleteLike(itemFavor, helper, item, helper?.adapterPosition ?: 0)
            } else {
                questAddLike(itemFavor, helper, item, helper?.adapterPosition ?: 0)
            }
        }
        // This detail list never shows nested replies.
        replyMsgRv?.visibility = View.GONE
    }

    /**
     * Sends likeAdd for item.id. For example, with isLike 0 and likeSum 5, success shows 6 in red,
     * and the bean then becomes isLike 1 with likeSum 6, so the next tap deletes.
     */
    private fun questAddLike(itemFavor: TextView?, helper: BaseViewHolder?, item: CommentMsgBean?, position: Int) {
        var requestBody = RequestBody()
        requestBody.commentId = item?.id
        NetQuestUtils.getInstance().api
                .likeAdd(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val txtDrawable = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
                        // Marks the bean stored at the captured position as liked. The captured
                        // item itself is updated further down.
                        data?.get(position)?.hasFavor = true
                        itemFavor?.setCompoundDrawablesWithIntrinsicBounds(txtDrawable, null, null, null)
                        // The count is read before the bean changes. An item already marked isLike
                        // 1 already includes this like in its count, so only a not-yet-liked item
                        // shows likeSum plus one.
                        when (item?.isLike) {
                            1 -> {
                                itemFavor?.text = (item?.likeSum).toString()
                            }
                            else -> {
                                itemFavor?.text = (item?.likeSum?.plus(1)).toString()
                            }
                        }
                        // The bean takes the new state, so a rebind shows it and the next tap deletes.
                        if (item?.isLike != 1) { item?.isLike = 1; item?.likeSum = item?.likeSum?.plus(1) }
                        itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
                    }

                    // Nothing needs undoing here, because the view and bean change only in
                    // onSuccess.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Works like questAddLike but calls likeDelete. For example, with isLike 1 and likeSum 6,
     * success shows 5 in grey, and the bean becomes isLike 0 with likeSum 5.
     */
    private fun questDeleteLike(itemFavor: TextView?, helper: BaseViewHolder?, item: CommentMsgBean?, position: Int) {
        var requestBody = RequestBody()
        requestBody.commentId = item?.id
        NetQuestUtils.getInstance().api
                .likeDelete(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val txtDrawable = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
                        data?.get(position)?.hasFavor = false
                        itemFavor?.setCompoundDrawablesWithIntrinsicBounds(txtDrawable, null, null, null)
                        // Only an item whose bean still says liked drops by one. Otherwise the
                        // stored count is shown unchanged.
                        when (item?.isLike) {
                            1 -> {
                                itemFavor?.text = (item?.likeSum?.minus(1)).toString()
                            }
                            else -> {
                                itemFavor?.text = (item?.likeSum).toString()
                            }
                        }
                        // Writes the unliked state back into the bean, so a rebind and the next
                        // tap agree with the screen.
                        if (item?.isLike == 1) { item?.isLike = 0; item?.likeSum = item?.likeSum?.minus(1) }

                        itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_A8A8A8))
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Callback contract for a reply tap, which receives the bean and its row position, and for
     * opening all replies of a comment id.
     */
    interface OnReplyClickListener {
        fun onReplyClick(msgbean: CommentMsgBean, position: Int)
        fun onAllReplayClick(commentId: Int)
    }

}
