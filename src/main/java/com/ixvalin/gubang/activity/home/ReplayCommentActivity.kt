/*
 * Shows one comment with its replies, and lets the user like the comment, reply to it or to a
 * reply, and delete their own replies. start puts the comment id, type and subject id into the
 * intent, and loadData reads them before anything else. It then builds the two popups, requests
 * the detail and wires the bottom button. The detail response fills the header from the returned
 * comment and the list from its reply page, with pageNo deciding whether the list is replaced or
 * appended to. toUId, commentReplayId and massage hold whatever the last tap set, and are read
 * when a reply or delete is sent.
 */
package com.ixvalin.gubang.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.adapter.comment.CommentReplayDetailAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.bean.mine.ReplayDetailBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.CommentDeleteWindow
import com.ixvalin.gubang.pop.CommentEditWindow
import com.ixvalin.gubang.utils.SpUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixvalin.comlibrary.utils.MateriaDialogUtils

import org.greenrobot.eventbus.EventBus

class ReplayCommentActivity : BasePagerActivity() {

    /**
     * Whether the header comment counts as liked by the user. setMyData sets it from isLike, and
     * successful like/unlike calls flip it. A tap on the favour view sends the unlike request when
     * it is true and the like request when it is false.
     */
    private var hasFavor = false
    /**
     * Id passed to questDeleteComment when a delete is confirmed. The bottom comment button and
     * taps on other users' replies also overwrite it.
     */
    internal var commentReplayId: Int? = 0
    private var commentPopupWindow: CommentEditWindow? = null
    private var deletePopupWindow: CommentDeleteWindow? = null
    /**
     * These three come from the intent in initReceive, and are 0 when an extra is missing because
     * getIntExtra defaults to 0. All three go into every detail and reply request.
     */
    private var commentId: Int? = 0
    private var commentType: Int? = 0
    private var subjectId: Int? = 0
    /**
     * Page 1 replaces the list and higher pages append. It starts at 1 and is reset to 1 after a
     * reply and on refresh.
     */
    private var pageNo = 1
    private var pageSize = 200//评论回复是200条
    private var mAdapter: CommentReplayDetailAdapter? = null
    private var mCommentBean: CommentMsgBean? = null

    private var massage = ""//评论框提示文字

    /**
     * 回复的id
     */
    private var toUId = -1
    /**
     * Copied from the edit popup when publish is pressed, then sent by questReplyComment.
     */
    private var sendContent: String? = ""


    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_replay_detail
    }

    /**
     * Creates a fresh adapter and keeps it in mAdapter, which every later list update goes
     * through. It is attached to rv_list only after the first page arrives.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = CommentReplayDetailAdapter()
        return mAdapter
    }

    override fun initView() {
        super.initView()
        mTitleView?.setTitle("评论详情")
        // Swipe-to-refresh is switched off. Reloads happen only through onRefresh, after a delete
        // or from the error page's button, and through questDetailData after a reply.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isEnabled = false
    }

    /**
     * initReceive must run before questDetailData, because the request unwraps commentId,
     * commentType and subjectId with !!. Those fields default to 0 rather than null, so the
     * unwraps hold.
     */
    override fun loadData() {
        super.loadData()
        initReceive()
        initPop()
        questDetailData()
        initClick()
    }

    private fun initClick() {
        val commentBtn = findViewById<TextView>(R.id.tv_comment_btn)
        commentBtn?.setOnClickListener {
            // The bottom button always addresses the author of the header comment, which setMyData
            // stored in mCommentBean.
            toUId = mCommentBean?.fromUid!!
            commentReplayId = commentId
            massage = resources.getString(R.string.comment_edit_hint)
            commentPopupWindow?.showAtBottom(window.decorView, massage)
        }
    }

    private fun initReceive() {
        commentId = intent.getIntExtra(EXTRA_COMMENT_ID, 0)
        commentType = intent.getIntExtra(EXTRA_COMMENT_TYPE, 0)
        subjectId = intent.getIntExtra(EXTRA_SUBJECT_ID, 0)

    }

    /**
     * Each popup is created only once, since the null checks skip creation on later calls. The
     * listeners are attached on every call.
     */
    private fun initPop() {
        massage = resources.getString(R.string.comment_edit_hint)

        if (commentPopupWindow == null) {
            commentPopupWindow = CommentEditWindow.newInstance(this, massage, true)
        }
        commentPopupWindow?.setPublishClickListener(object : CommentEditWindow.OnPublishClickListener {
            override fun onPublishClick(msg: String?) {
                sendContent = msg
                // The typed text is staged in sendContent first, because questReplyComment reads
                // it from there.
                questReplyComment()
            }
        })
        if (deletePopupWindow == null) {
            deletePopupWindow = CommentDeleteWindow.newInstance(this, massage, true)
        }
        deletePopupWindow?.setOnDeleteClickListener(object : CommentDeleteWindow.OnDeleteClickListener {
            override fun onDeleteClick() {
                MateriaDialogUtils.showDialog(this@ReplayCommentActivity,
                        "是否确认删除评论",
                        object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                dialog.dismiss()
                                // Deletes whichever id the last tap on one of the user's own
                                // replies stored.
                                questDeleteComment(commentReplayId!!)
                            }
                        })


            }
        })
    }

    /**
     * On success it reloads page 1 through onRefresh, then posts the refresh event so other
     * screens can update.
     */
    internal fun questDeleteComment(commentId: Int) {
        NetQuestUtils.getInstance()
                .api
                .deleteComment(commentId)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        onRefresh()
                        setCommenRefresh()
                    }
                })
    }

    /**
     * The reply is always filed under commentId, the top comment, and addressed to toUId. On
     * success it clears the edit text, resets to page 1 and reloads, so the new reply shows in the
     * replaced list.
     */
    private fun questReplyComment() {
        val questBody = RequestBody()
        questBody.commentId = commentId
        questBody.commentType = commentType
        questBody.content = sendContent
        questBody.subjectId = subjectId
        questBody.toUid = toUId
        NetQuestUtils.getInstance()
                .api
                .createReplyComment(GsonUtils.getQuestBody(questBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {

                    override fun onSuccess(t: Any?) {
                        commentPopupWindow?.setContent("")
                        pageNo = 1
                        questDetailData()
                        setCommenRefresh()
                    }


                })

    }

    /**
     * The pageNo branch is read when the response arrives. Example with pageSize 200 and 230
     * replies: page 1 shows 200. Load-more then requests page 2, which appends 30. Page 3 comes
     * back empty, so the else branch ends load-more.
     */
    private fun questDetailData() {
        NetQuestUtils.getInstance().api.commentReplyAll(this.commentId!!, commentType!!, pageNo, pageSize, subjectId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ReplayDetailBean?>() {
                    override fun onSuccess(data: ReplayDetailBean?) {
                        if (pageNo == 1) {
                            // Without the comment, the header is not filled and load-more is
                            // closed so no further page is requested. A comment with no replies
                            // yet shows itself above an empty list, ready for the first reply.
                            if (data?.comment == null) {
                                showEmpty()

                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                                return
                            }
                            showDataLayout()
                            setMyData(data.comment)
                            // The count uses the size of this response's records only, so it is
                            // capped at pageSize. In the example above, 230 replies show as 200.
                            findViewById<TextView>(R.id.tv_item_name).text = "全部回复 (${data.commentReplyPage?.records?.size})"
                            // The adapter is attached only here, so nothing is bound to rv_list
                            // until a first page with a comment has been received.
                            findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                            mAdapter?.setNewData(data.commentReplyPage?.records)
                            mAdapter?.loadMoreComplete()

                        } else {
                            if (data == null || ListUtils.isEmpty(data.commentReplyPage?.records)) {
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                                return
                            }
                            // A later page appends behind the loaded records. An empty or missing
                            // page stops load-more in the branch above.
                            mAdapter?.addData(data.commentReplyPage!!.records!!)
                            mAdapter?.loadMoreComplete()
                        }

                    }

                    // After the subscriber's own failure handling, the page switches to the empty
                    // state.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        showEmpty()
                    }

                    // A CommonsException with code 404 or 444 is routed to onFailure and so shows
                    // the empty state. Every other error shows the error page, whose button
                    // retries through onRefresh.
                    override fun onError(e: Throwable) {
                        if (e is CommonsException) {
                            val error = e.msg
                            val code = e.code
                            when (code) {
                                404, 444 -> {
                                    onFailure(code!!, error!!)
                                    return
                                }
                            }
                        }
                        showError()
                    }
                })
    }

    /**
     * Besides filling the header views, it stores the comment in mCommentBean and its author in
     * toUId. Replies sent before any tap therefore go to the comment's author.
     */
    private fun setMyData(comment: CommentMsgBean?) {

        massage = "@" + comment?.fromNickName
        mCommentBean = comment
        toUId = comment?.fromUid!!

        GlideUtils.loadPlaceImage(this@ReplayCommentActivity
                , comment.fromAvatarUrl
                , findViewById<RoundImageView>(R.id.img_user_head)
                , ContextCompat.getDrawable(this@ReplayCommentActivity, R.mipmap.icon_head_simple)
                , ContextCompat.getDrawable(this@ReplayCommentActivity, R.mipmap.icon_head_simple)
        )
        /*点赞*/
        if (comment.isLike == 1) {
            // An isLike of 1 shows the red clicked icon and colour. Any other value shows the grey
            // unclicked look, and both show likeSum.
            hasFavor = true
            val drawableLeft = resources.getDrawable(R.mipmap.icon_favor_clicked)
            findViewById<TextView>(R.id.tv_item_favour)?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            findViewById<TextView>(R.id.tv_item_favour)?.text = comment.likeSum.toString()
            findViewById<TextView>(R.id.tv_item_favour)?.setTextColor(ContextCompat.getColor(this, R.color.c_E30117))
        } else {
            hasFavor = false
            val drawableLeft = resources.getDrawable(R.mipmap.icon_favor_unclick)
            findViewById<TextView>(R.id.tv_item_favour)?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            findViewById<TextView>(R.id.tv_item_favour)?.text = comment.likeSum.toString()
            findViewById<TextView>(R.id.tv_item_favour)?.setTextColor(ContextCompat.getColor(this, R.color.c_A8A8A8))
        }

        /*点赞*/
        findViewById<TextView>(R.id.tv_item_favour)?.setOnClickListener(View.OnClickListener {
            // The request is chosen from the current hasFavor. Repeated taps alternate only after
            // each request succeeds and flips the flag.
            if (hasFavor) {
                questDeleteLike(findViewById(R.id.tv_item_favour), comment)
            } else {
                questAddLike(findViewById(R.id.tv_item_favour), comment)
            }
        })

        findViewById<TextView>(R.id.tv_user_name)?.text = comment.fromNickName
        /*加V and 便签*/
        if (comment.fromIsAuthor == 1) {
            // An author flag of 1 shows the author label and hides the level icon. Otherwise the
            // label becomes INVISIBLE, keeping its space, and the level icon appears only when
            // fromLevelIcon is non-empty.
            findViewById<TextView>(R.id.tv_user_author)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_vip)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_user_author)?.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(comment.fromLevelIcon)) {
                findViewById<ImageView>(R.id.img_vip)?.visibility = View.VISIBLE
                GlideUtils.loadPlaceImage(this
                        , comment.fromLevelIcon
                        , findViewById<ImageView>(R.id.img_vip)
                        , ContextCompat.getDrawable(this, R.mipmap.icon_special_order)
                        , ContextCompat.getDrawable(this, R.mipmap.icon_special_order))
            } else {
                findViewById<ImageView>(R.id.img_vip)?.visibility = View.GONE
            }
        }
        // createTime is handed to DateUtils along with the pattern "yyyy-MM-dd HH:mm:ss".
        findViewById<TextView>(R.id.tv_time)?.text = DateUtils.getDateLastNowString(comment.createTime, "yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.tv_msg_content)?.text = comment.content
        if (comment.isDel == 1) {
            // A deleted comment shows the deleted marker in place of its content.
            findViewById<TextView>(R.id.tv_msg_delete)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_msg_content)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_msg_delete)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_msg_content)?.visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.tv_detail)?.visibility = View.GONE
    }

    /**
     * The shown count is worked out from the bean as loaded, which is never updated. Example with
     * likeSum 5 and isLike 0: like shows 6 and unlike shows 5. With likeSum 5 and isLike 1, the
     * user is already counted, so unlike shows 4 and liking again shows 5.
     */
    private fun questAddLike(itemFavor: TextView?, item: CommentMsgBean?) {
        val requestBody = RequestBody()
        // The like request identifies the comment by the bean's own id.
        requestBody.commentId = item?.id
        val body = GsonUtils.getQuestBody(requestBody)
        NetQuestUtils.getInstance().api.likeAdd(body)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any?>() {
                    override fun onSuccess(t: Any?) {
                        val drawableLeft = resources.getDrawable(R.mipmap.icon_favor_clicked)
                        hasFavor = true
                        itemFavor?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                        if (item?.isLike == 1) {
                            itemFavor?.text = item.likeSum.toString()
                        } else {
                            itemFavor?.text = (item?.likeSum?.plus(1)).toString()
                        }
                        itemFavor?.setTextColor(ContextCompat.getColor(this@ReplayCommentActivity, R.color.c_E30117))
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                })
    }

    private fun questDeleteLike(itemFavor: TextView?, item: CommentMsgBean?) {
        val requestBody = RequestBody()
        requestBody.commentId = commentId
        val body = GsonUtils.getQuestBody(requestBody)
        NetQuestUtils.getInstance().api.likeDelete(body)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any?>() {
                    override fun onSuccess(t: Any?) {
                        // This mirrors questAddLike. Subtracting 1 applies only when the loaded
                        // bean was already liked, because only then does likeSum include the user.
                        val drawableLeft = resources.getDrawable(R.mipmap.icon_favor_unclick)
                        hasFavor = false
                        itemFavor?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
                        if (item?.isLike == 1) {
                            itemFavor?.text = (item.likeSum?.minus(1)).toString()
                        } else {
                            itemFavor?.text = item?.likeSum.toString()
                        }
                        itemFavor?.setTextColor(ContextCompat.getColor(this@ReplayCommentActivity, R.color.c_A8A8A8))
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
     * Going back to page 1 makes the next response replace the list rather than append to it.
     */
    override fun onRefresh() {
        pageNo = 1
        questDetailData()
    }

    /**
     * The page is advanced before the request, so the response takes the append or end-of-list
     * branch.
     */
    override fun onLoadMoreRequested() {
        pageNo++
        questDetailData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Without a session id the user is sent to sign in, and no popup opens.
        if (TextUtils.isEmpty(SpUtils.sessionId)) {
            SignInActivity.start(this, Bundle())
        } else {
            val msgbean = mAdapter?.data?.get(position)
            val userId = SpUtils.userId
            // A reply whose fromUid matches the stored userId is the user's own, and opens the
            // delete popup. Any other reply opens the reply popup addressed to its author.
            if (msgbean?.fromUid != null && userId == msgbean.fromUid) {
                //自己的评论，删除
                commentReplayId = msgbean.id ?: commentReplayId
                deletePopupWindow?.showAtBottom(window.decorView, massage)
            } else {
                //别人评论，回复
                toUId = msgbean?.fromUid ?: toUId
                // parentId is stored here, but questReplyComment files the reply under commentId.
                // The elvis fallbacks around this line keep the earlier toUId and hint when the
                // tapped reply lacks them.
                commentReplayId = mAdapter?.data?.get(position)?.parentId!!
                massage = msgbean?.fromNickName?.let {
                    " 回复 $it"
                } ?: massage
                commentPopupWindow?.showAtBottom(window.decorView, massage)
            }
        }
    }

    /**
     * Posts a MessageEvent tagged WHAT_REFRESH_COMMENT on the default EventBus. It is called after
     * every successful reply or delete.
     */
    fun setCommenRefresh() {
        val msg = MessageEvent()
        msg.what = msg.WHAT_REFRESH_COMMENT
        EventBus.getDefault().post(msg)
    }

    companion object {

        /**
         * These keys are shared by start, which writes them, and initReceive, which reads them.
         */
        val EXTRA_COMMENT_ID = "extra_commentId"
        val EXTRA_COMMENT_TYPE = "extra_commentType"
        val EXTRA_SUBJECT_ID = "extra_subjectId"

        /**
         * Callers must pass all three ids, because the activity reads each from the intent with no
         * other source.
         */
        fun start(context: Context, commentId: Int, commentType: Int, subjectId: Int) {
            val intent = Intent(context, ReplayCommentActivity::class.java)
            intent.putExtra(EXTRA_COMMENT_ID, commentId)
            intent.putExtra(EXTRA_COMMENT_TYPE, commentType)
            intent.putExtra(EXTRA_SUBJECT_ID, subjectId)
            context.startActivity(intent)
        }
    }

    override fun showPageDataLayout() {
        super.showPageDataLayout()
        // The comment_layout view is shown only in the data state. showPageEmpty hides it, so an
        // empty page offers no input.
        findViewById<View>(R.id.comment_layout)?.visibility = View.VISIBLE
    }

    override fun showPageEmpty() {
        super.showPageEmpty()
        findViewById<View>(R.id.comment_layout)?.visibility = View.GONE
    }

    override fun showPageError() {
        super.showPageError()
        // The error page's button reloads page 1 through onRefresh.
        findViewById<CommonErrorView>(R.id.base_page_error_layout).apply {
            setBtnClickListener(View.OnClickListener {
                onRefresh()
            })
        }
    }

}
