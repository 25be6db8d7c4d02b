/*
 * Binds one comment row at a time in a RecyclerView, showing the avatar, an author tag or level
 * badge, the relative time, the content or a deleted marker, a nested reply list and a like
 * toggle. convert fills every view from a CommentMsgBean and reuses a nested ReplaceMsgAdapter for
 * replies. Reply taps and the "show all replies" footer go to the OnReplyClickListener that the
 * host sets. Tapping the like count calls questAddLike or questDeleteLike, chosen by the hasFavor
 * value that convert sets from isLike; on success each updates the view, the bean and
 * data[position - 1]. hasHead decides that position, so setHasHead must match whether a header row
 * sits ahead of the comments.
 */
package com.ixvalin.gubang.adapter.mine

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

class CommentMsgAdapter : BaseQuickAdapter<CommentMsgBean, BaseViewHolder>(R.layout.item_comment_msg) {

    /**
     * While this is null, reply taps and the footer tap do nothing, because both callbacks check
     * it first.
     */
    private var mReplyClickListener: OnReplyClickListener? = null
    /**
     * Defaults to true, which assumes one header view before the first comment; the like position
     * in convert depends on it.
     */
    private var hasHead = true

    fun setHasHead(has: Boolean) {
        this.hasHead = has
    }

    fun setReplyClickLister(replyClickListener: OnReplyClickListener?) {
        this.mReplyClickListener = replyClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: CommentMsgBean?) {
        // 设置 view
        val head = helper?.getView<RoundImageView>(R.id.item_msg_head)
        val vip = helper?.getView<ImageView>(R.id.item_msg_vip)
        val name = helper?.getView<TextView>(R.id.item_msg_name)
        val author = helper?.getView<TextView>(R.id.item_reply_author_tag)
        val time = helper?.getView<TextView>(R.id.item_msg_time)
        val content = helper?.getView<TextView>(R.id.item_share_content)
        val delete = helper?.getView<TextView>(R.id.item_msg_deleted)
        //回复列表
        val replyMsgRv = helper?.getView<RecyclerView>(R.id.item_msg_rv)
        val itemFavor = helper?.getView<TextView>(R.id.item_msg_favor)
        //设置主评论
        GlideUtils.loadPlaceImage(mContext, item?.fromAvatarUrl, head,
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple),
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))
        name?.text = item?.fromNickName
        // The author tag wins over the level badge. The tag goes INVISIBLE rather than GONE, so it
        // keeps its space in the row, while the badge is hidden with GONE.
        if (item?.fromIsAuthor != null && item?.fromIsAuthor == 1) {
            author?.visibility = View.VISIBLE
            vip?.visibility = View.GONE
        } else {
            author?.visibility = View.INVISIBLE
            // The badge is shown only when the bean has a non-empty icon URL; the placeholder and
            // error images are the same drawable.
            if (!TextUtils.isEmpty(item?.fromLevelIcon)){
                vip?.visibility = View.VISIBLE
                val options = RequestOptions()
                        .placeholder(com.ixvalin.gubang.R.mipmap.icon_special_order)
                        .error(com.ixvalin.gubang.R.mipmap.icon_special_order)
                        .fitCenter()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                Glide.with(mContext)
                        .load(item?.fromLevelIcon)
                        .apply(options)
                        .into(vip!!)
            }else{
                vip?.visibility = View.GONE
            }
        }
        time?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        content?.text = item?.content
        // Only isDel == 1 counts as deleted. The content text is still set above, just hidden, so
        // a recycled row always gets fresh text.
        if (item?.isDel != null && item?.isDel == 1) {
            delete?.visibility = View.VISIBLE
            content?.visibility = View.GONE
        } else {
            delete?.visibility = View.GONE
            content?.visibility = View.VISIBLE
        }
        //设置回复list
        if (item?.commentReplyPage == null || ListUtils.isEmpty(item?.commentReplyPage?.records)) {
            replyMsgRv?.visibility = View.GONE
        } else {
            replyMsgRv?.visibility = View.VISIBLE
            // A recycled row keeps the ReplaceMsgAdapter already attached to its nested list, so
            // that adapter's footers and data must be reset below for each new item.
            val mAdapter = if (replyMsgRv?.adapter == null) {
                ReplaceMsgAdapter()
            } else {
                replyMsgRv.adapter as ReplaceMsgAdapter
            }
            // Exactly three records are treated as a cut-off page and get a "show all replies"
            // footer; any other count removes the footer. The footer is cleared first so repeated
            // binds don't stack footers.
            if (item?.commentReplyPage?.records?.size == 3) {
                val footView = LayoutInflater.from(mContext).inflate(R.layout.item_repalce_msg, null)
                val textView = footView.findViewById<TextView>(R.id.item_share_content)
                textView?.text = "显示全部回复 >"
                mAdapter.removeAllFooterView()

                if (footView.parent != null) {
                    (footView.parent as ViewGroup).removeView(footView)
                }
                mAdapter.addFooterView(footView)
                footView.setOnClickListener {
                    if (mReplyClickListener != null) {
                        // Passes the comment id and the row's adapterPosition, read at tap time
                        // and without the hasHead shift used for likes.
                        mReplyClickListener!!.onAllReplayClick(item?.id!!, helper!!.adapterPosition)
                    }
                }
            } else {
                mAdapter.removeAllFooterView()
            }
            // The layout manager and adapter are assigned on every bind, including when the
            // adapter was reused.
            replyMsgRv?.layoutManager = LinearLayoutManager(mContext)
            replyMsgRv?.adapter = mAdapter
            mAdapter.setNewData(item?.commentReplyPage?.records)
            // The reply is looked up in mAdapter.data at tap time, so it matches the records set
            // by the latest bind.
            mAdapter.setOnItemClickListener { _, _, position ->
                if (mReplyClickListener != null) {
                    val itemReplyMsg = mAdapter.data[position]
                    mReplyClickListener!!.onReplyClick(itemReplyMsg, helper!!.adapterPosition)
                }
            }
        }
        //点赞
        if (item?.isLike != null && item?.isLike == 1) {
            // hasFavor is refreshed from isLike on every bind; the like click handler below reads
            // it to choose between adding and removing.
            item?.hasFavor = true
            val drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
            itemFavor?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            itemFavor?.text = item?.likeSum.toString()
            itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
        } else {
            item?.hasFavor = false
            val drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
            itemFavor?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            itemFavor?.text = item?.likeSum.toString()
            itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_A8A8A8))
        }
        // This is computed once per bind and captured by the click handler, so a later shift in
        // the list is not reflected. With hasHead, a row at adapterPosition 3 gives mPos 3 and
        // updates data[2]; without it, it gives mPos 4 and updates data[3].
        val mPos = if (hasHead) helper?.adapterPosition else helper?.adapterPosition?.plus(1)

        itemFavor?.setOnClickListener {
            // A null item falls through to the add request.
            if (item != null && item.hasFavor) {
                questDeleteLike(itemFavor, helper, item, mPos!!)
            } else {
                questAddLike(itemFavor, helper, item, mPos!!)
            }
        }
    }

    /**
     * 请求添加点赞
     */
    private fun questAddLike(itemFavor: TextView?, helper: BaseViewHolder?, item: CommentMsgBean?, position: Int) {
        val requestBody = RequestBody()
        // The request carries only the comment id; the server response body is ignored on success.
        requestBody.commentId = item?.id
        NetQuestUtils.instance.api
                .likeAdd(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
                        // position is the hasHead-adjusted value from convert, so subtracting one
                        // gives the index into data.
                        data[position - 1].hasFavor = true
                        itemFavor?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                        // If the bound isLike is already 1, likeSum is taken to include this
                        // user's like and is shown as is; otherwise one is added. Example: likeSum
                        // 5 with isLike 0 shows 6.
                        if (item?.isLike != null && item.isLike == 1) {
                            itemFavor?.text = item.likeSum.toString()
                        } else {
                            itemFavor?.text = (item?.likeSum?.plus(1)).toString()
                        }
                        // The bean takes the new state, so a rebind shows it and the next tap deletes.
                        if (item?.isLike != 1) { item?.isLike = 1; item?.likeSum = item?.likeSum?.plus(1) }
                        itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
                    }

                    // Failure and error only defer to the base subscriber, so the view and the
                    // bean keep their state from before the tap.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * 请求取消点赞
     */
    private fun questDeleteLike(itemFavor: TextView?, helper: BaseViewHolder?, item: CommentMsgBean?, position: Int) {
        val requestBody = RequestBody()
        requestBody.commentId = item?.id
        NetQuestUtils.instance.api
                .likeDelete(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
                        // This mirrors the add path, where position minus one is the data index.
                        data[position - 1].hasFavor = false
                        itemFavor?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                        // When isLike is 1, likeSum includes this user's like, so the count drops
                        // by one. Example: likeSum 5 with isLike 1 shows 4, and the bean then
                        // becomes isLike 0 with likeSum 4.
                        if (item?.isLike != null && item.isLike == 1) {
                            itemFavor?.text = (item.likeSum?.minus(1)).toString()
                        } else {
                            itemFavor?.text = item?.likeSum.toString()
                        }
                        // This updates the bean so that a rebind shows the unliked count and the
                        // next tap sends an add request.
                        if (item?.isLike == 1) { item?.isLike = 0; item?.likeSum = item?.likeSum?.minus(1) }
                        itemFavor?.setTextColor(ContextCompat.getColor(mContext, R.color.c_A8A8A8))
                    }

                    // As in the add path, nothing is rolled back or changed on failure or error.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * 定义回复的点击监听
     */
    interface OnReplyClickListener {
        /**
         * 某区下所有的回复
         */
        fun onAllReplayClick(commentId: Int, position: Int)

        /**
         * 回复主评论点击
         */
        fun onReplyClick(msgbean: CommentMsgBean, position: Int)
    }
}
