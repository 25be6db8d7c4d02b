/*
 * Shows one question fetched by id, with its expert answers and its comments, and lets a signed-in
 * user comment, reply, delete their own comment, like answers, collect or uncollect the question
 * and share it. loadData reads the id from the intent, builds the popups and both adapters, wires
 * the buttons and then calls questDetailData, which renders everything through setDataView. Every
 * successful comment, reply, delete or like, and two EventBus messages, call questDetailData
 * again, so the screen is always repainted from the server's answer. Click handlers store the
 * reply target in toUId, commentId and massage, and the publish listener reads them later. mPos
 * keeps a comment position, and each reload scrolls the comment list to it.
 */
package com.ixvalin.gubang.activity.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.ReplayCommentActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.mine.CommentMsgAdapter
import com.ixvalin.gubang.adapter.question.QuestionAnswerAdapter
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.bean.question.QuestionDatalBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.CommentDeleteWindow
import com.ixvalin.gubang.pop.CommentEditWindow
import com.ixvalin.gubang.pop.SharePopWindow
import com.ixvalin.gubang.utils.SpUtils

import com.afollestad.materialdialogs.MaterialDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself as the answer adapter's item click listener, but its onItemClick is empty, so
 * answer rows respond only through the head and favour callbacks set in initAnswerAdapter.
 */
class QuestionDetailActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener {


    /**
     * Set by initReceive from the launching intent and sent as the question id in the detail,
     * collection, comment and reply requests below.
     */
    private var zlQuestionId: Int? = 0
    private var answerAdapter: QuestionAnswerAdapter? = null
    private var commentPopupWindow: CommentEditWindow? = null
    private var deletePopupWindow: CommentDeleteWindow? = null
    /**
     * Hint text for the comment popup. It holds the default hint for a top-level comment and
     * becomes " 回复 " plus a nickname when replying to another user's comment. Each comment button
     * resets it to the default.
     */
    private var massage = ""
    private var sharePopWindow: SharePopWindow? = null
    private var shareClick = false
    /**
     * Mirrors whether the question is collected, and decides whether the collection button
     * collects or cancels. setDataView sets it from the server, and the two collection callbacks
     * set it after success.
     */
    private var hasCollection = false
    /**
     * Copied from collectionSum on each detail load, or 0 when that value is absent.
     */
    private var mCollectionNum: Int = 0
    /**
     * Last successful detail response. It stays null until the first load succeeds, so the comment
     * button and the collection button do nothing before then, and the share text falls back to
     * defaults.
     */
    var questionBean: QuestionDatalBean? = null

    companion object {
        /**
         * The same key is read first as an int extra and then as a string extra, so callers may
         * pass the id either way.
         */
        val EXTRA_ZL_QUESTION_ID = "extra_zlQuestionId"
        fun start(context: Context, zlQuestionId: Int) {
            val intent = Intent(context, QuestionDetailActivity::class.java)
            intent.putExtra(EXTRA_ZL_QUESTION_ID, zlQuestionId)
            context.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int {
        return -1
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_question_detail
    }


    /**
     * Registers for EventBus here and unregisters in onDestroy. EventBus rejects registering the
     * same subscriber twice, so this must run only once per instance.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        mTitleView?.setTitle("问答详情")
    }

    /**
     * The order matters. The id must be read before any request. The popups must exist before the
     * clicks that open them. The adapters must exist before setDataView fills them, which is why
     * the detail request comes last.
     */
    override fun loadData() {
        initReceive()
        initPop()
        initAnswerAdapter()
        initCommentAdapter()
        initClick()
        questDetailData()


    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs on the main thread, so it can call into the UI directly. Only the order-success and
     * refresh-comment messages trigger a reload; any other value of what is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        val what = msg.what
        if (what == msg.WHAT_ORDER_SUCCESS || what == msg.WHAT_REFRESH_COMMENT) {
            questDetailData()
        }
    }

    /**
     * The null checks keep existing popup instances if this runs again, but the listeners are
     * attached again each time.
     */
    private fun initPop() {
        massage = resources.getString(R.string.comment_edit_hint)
        if (commentPopupWindow == null) {
            commentPopupWindow = CommentEditWindow.newInstance(this@QuestionDetailActivity, massage, true)
        }
        commentPopupWindow?.setPublishClickListener(object : CommentEditWindow.OnPublishClickListener {
            // toUId of -1 means a new top-level comment, which takes the text directly. Any other
            // value means a reply to commentId, and questReplyComment reads the text from
            // sendContent, which is why it is stored first.
            override fun onPublishClick(msg: String?) {
                sendContent = msg
                if (toUId == -1) {
                    questCreateComment(msg)
                } else {
                    questReplyComment()
                }
            }

        })
        if (deletePopupWindow == null) {
            deletePopupWindow = CommentDeleteWindow.newInstance(this@QuestionDetailActivity, massage, true)
        }
        deletePopupWindow?.setOnDeleteClickListener(object : CommentDeleteWindow.OnDeleteClickListener {
            override fun onDeleteClick() {
                // commentId was already chosen by the comment row click, so confirming deletes
                // that comment. Dismissing the dialog first keeps it from staying on screen during
                // the request.
                MateriaDialogUtils.showDialog(this@QuestionDetailActivity, "是否确认删除评论", MaterialDialog.SingleButtonCallback { dialog, which ->
                    dialog.dismiss()
                    questDeleteComment()
                })
            }
        })
        if (sharePopWindow == null) {
            sharePopWindow = SharePopWindow.newInstance(this, massage, true)
        }
        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(shareType: Int) {
                shareClick = true
            }

        })
    }

    /**
     * Each of the four buttons sends a user without a session id to the sign-in screen instead of
     * acting.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_comment_btn)?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(this@QuestionDetailActivity, Bundle())
                return@setOnClickListener
            }
            // The bottom comment button waits until the detail has loaded. The tv_comment counter
            // below has no such check.
            if (questionBean == null) {
                return@setOnClickListener
            }
            // Resetting to -1 makes the next publish a top-level comment, even if a reply target
            // was picked earlier.
            toUId = -1
            massage = resources.getString(R.string.comment_edit_hint)
            commentPopupWindow?.showAtBottom(window.decorView, massage)
        }
        findViewById<TextView>(R.id.tv_comment)?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(this@QuestionDetailActivity, Bundle())
                return@setOnClickListener
            }
            toUId = -1
            massage = resources.getString(R.string.comment_edit_hint)
            commentPopupWindow?.showAtBottom(window.decorView, massage)

        }
        findViewById<TextView>(R.id.tv_collection)?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(this@QuestionDetailActivity, Bundle())
                return@setOnClickListener
            }
            if (questionBean == null) {
                return@setOnClickListener
            }
            // Chooses the request from the current state. The icon and hasCollection change only
            // after the server succeeds, so a failed request leaves the button as it was and the
            // next tap retries the same action.
            if (!hasCollection)
                questionCollection()
            else {
                questCancel(zlQuestionId!!)
            }

        }
        findViewById<TextView>(R.id.tv_share)?.setOnClickListener({
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(this@QuestionDetailActivity, Bundle())
                return@setOnClickListener
            }
            // Ignores a second tap that arrives too soon, as ClickUtils judges it, so the share
            // popup is not opened twice.
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Default share text. When answers exist, the first answer's content replaces it, and
            // a null content falls back to the default again.
            var shareContent = "来自股帮App的问答"
            if (!ListUtils.isEmpty(questionBean?.zlAnswersDtoPage?.records)) {
                shareContent = questionBean?.zlAnswersDtoPage?.records!![0].content ?: "来自股帮App的问答"
            }
            // The share title is the question detail, or null before the detail loads. The id
            // falls back to 0 when it is null.
            sharePopWindow?.setShareData(zlQuestionId ?: 0, SharePopWindow.SHARE_QUESTION, if (questionBean == null || questionBean?.zlQuestion == null) null else questionBean?.zlQuestion?.detail, shareContent, ConstantsConfig.DEFULT_LOGO)

            // Weibo gets a one-item picture list that holds only the default logo.
            var picList = ArrayList<String>()
            picList.add(ConstantsConfig.DEFULT_LOGO)
            sharePopWindow?.setWeiBoPic(picList)
            sharePopWindow?.showAtBottom(window.decorView, "")


        })

    }

    /**
     * On success, switches the button to the collected colour and icon. On error or failure it
     * only hides the loading view. Neither path changes mCollectionNum or reloads the detail.
     */
    private fun questionCollection() {
        showLoading()
        NetQuestUtils.getInstance().api.collectQuestion(zlQuestionId!!).compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        showMsg("已收藏")
                        hasCollection = true
                        val drawableTop = resources.getDrawable(R.mipmap.icon_collection_clicked)
                        findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this@QuestionDetailActivity, R.color.login_btn_color))
                        findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                })
    }

    /**
     * The reverse of questionCollection: on success it restores the uncollected colour and icon
     * and clears hasCollection.
     */
    private fun questCancel(id :Int) {
        showLoading()
        NetQuestUtils.getInstance().api.collectionCancelQuestion(id).compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        showMsg("已取消收藏")
                        hasCollection = false
                        val drawableTop = resources.getDrawable(R.mipmap.icon_collection_unclick)
                        findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this@QuestionDetailActivity, R.color.main_first_num_text_color))
                        findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()

                    }

                })

    }

    /**
     * Load-more is off. This list is filled only by setDataView, from the answers page inside the
     * detail response.
     */
    private fun initAnswerAdapter() {
        findViewById<RecyclerView>(R.id.rv_question).layoutManager = LinearLayoutManager(baseContext)
        answerAdapter = QuestionAnswerAdapter(this)
        answerAdapter?.setEnableLoadMore(false)
        answerAdapter?.onItemClickListener = this
        findViewById<RecyclerView>(R.id.rv_question)?.adapter = answerAdapter
        answerAdapter?.setMyFavourClickListener(object : QuestionAnswerAdapter.MyFavourClickListener {
            override fun onHeadClick(position: Int) {
                // Opens the answer author's column using the answer's zlId. The !! throws if that
                // row or its zlId is missing.
                SpecialColumnNewDetailActivity.start(this@QuestionDetailActivity, answerAdapter?.data?.get(position)?.zlId!!)
            }

            override fun onFavourClick(position: Int) {
                // An isLike value of 1 means the answer is already liked, so the request removes
                // the like. Any other value adds one.
                questFavour(answerAdapter?.data?.get(position)?.id, answerAdapter?.data?.get(position)?.isLike == 1)
            }
        })

    }

    /**
     * Comment rows and their reply links share commentId, toUId, massage and mPos with the popups
     * and with setDataView.
     */
    private fun initCommentAdapter() {
        findViewById<RecyclerView>(R.id.rv_comment).layoutManager = LinearLayoutManager(baseContext)
        mAdapter = CommentMsgAdapter()
        mAdapter?.setHasHead(false)
        mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@QuestionDetailActivity, Bundle())
                    return
                }
                val userId = SpUtils.getUserId()
                // A user's own comment opens the delete popup. Any other comment opens the reply
                // popup. For example, tapping comment 42 written by user 7, when signed in as user
                // 3, sets toUId to 7 and commentId to 42, so publishing then goes to
                // questReplyComment.
                if (userId == mAdapter?.data?.get(position)?.fromUid) {
                    // The let calls leave the previous value in place when the row's field is
                    // null.
                    mAdapter?.data?.get(position)?.id?.let { commentId = it }
                    deletePopupWindow?.showAtBottom(window.decorView, massage)
                } else {
                    mAdapter?.data?.get(position)?.fromUid?.let { toUId = it }
                    mAdapter?.data?.get(position)?.fromNickName?.let { massage = " 回复 $it" }
                    mAdapter?.data?.get(position)?.id?.let { commentId = it }
                    commentPopupWindow?.showAtBottom(window.decorView, massage)
                }

            }
        }
        mAdapter?.setReplyClickLister(object : CommentMsgAdapter.OnReplyClickListener {
            override fun onAllReplayClick(commentId: Int, position: Int) {
                // The position is remembered before opening the reply thread, so the next reload
                // scrolls the comment list back near this row.
                mPos = position
                ReplayCommentActivity.start(this@QuestionDetailActivity, commentId, ConstantsConfig.COMMENT_TYPE_QUESTION, zlQuestionId!!)
            }

            override fun onReplyClick(msgbean: CommentMsgBean, position: Int) {
                // Unlike the view-all-replies link, replying to a comment requires a session.
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@QuestionDetailActivity, Bundle())
                    return
                }
                mPos = position
                ReplayCommentActivity.start(this@QuestionDetailActivity, mAdapter?.data?.get(position)?.id!!, ConstantsConfig.COMMENT_TYPE_QUESTION, zlQuestionId!!)
            }

        })
        mAdapter?.setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.rv_comment)?.adapter = mAdapter
    }

    /**
     * id must be non-null; the !! throws otherwise. On success the whole detail is reloaded, so
     * the like state and counts come from the server rather than being changed locally.
     */
    private fun questFavour(id: Int?, isLike: Boolean) {
        showLoading()
        NetQuestUtils.getInstance().api.unFavour(id!!)
        val observable = if (isLike) {
            NetQuestUtils.getInstance().api.unFavour(id)
        } else {
            NetQuestUtils.getInstance().api.favour(id)
        }
        observable.compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        questDetailData()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }
                })
    }

    private var mAdapter: CommentMsgAdapter? = null


    private fun initReceive() {
        // The int extra is tried first. A value of 0 counts as absent and triggers parsing the
        // same key as a string, so "15" becomes 15, and a missing string leaves the id null.
        zlQuestionId = intent?.getIntExtra(EXTRA_ZL_QUESTION_ID, 0)
        if (zlQuestionId == 0) {
            zlQuestionId = intent?.extras?.getString(EXTRA_ZL_QUESTION_ID)?.toInt()
        }
    }

    /**
     * The only place question data is fetched. A null body or a null zlQuestion shows the empty
     * view; otherwise the response is stored and rendered.
     */
    private fun questDetailData() {
        NetQuestUtils.getInstance().api.questionDetail(zlQuestionId!!).compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<QuestionDatalBean>() {
                    override fun onSuccess(t: QuestionDatalBean?) {
                        if (t == null || t.zlQuestion == null) {
                            showEmpty()
                            return
                        }
                        showDataLayout()
                        questionBean = t
                        setDataView(t)
                    }

                    override fun onError(e: Throwable) {
                        if (e is CommonsException) {
                            val msg = e.msg
                            val code = e.code
                            // Codes 404 and 444 reuse onFailure to show the server message in the
                            // empty layout, then close the page after 1500 ms unless it is already
                            // finishing. The delay is posted on rv_question, so the page stays
                            // open if that view is not found. Every other error shows the generic
                            // error view.
                            if (code == 404 || code == 444) {
                                run {
                                    onFailure(code, msg)
                                    // close the page shortly after showing the error
                                    if (!this@QuestionDetailActivity.isFinishing()) {
                                        findViewById<RecyclerView>(R.id.rv_question)?.postDelayed(object : Runnable {
                                            override fun run() {
                                                finish()
                                            }
                                        }, 1500)
                                    }
                                }
                                return
                            }
                        }
                        showError()
                    }

                    // Shows the server's message inside the empty layout, after the base
                    // subscriber's own handling.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        showEmpty()
                        baseEmptyLayout?.setContentText(errorMsg)
                    }
                })
    }

    fun setDataView(detailBean: QuestionDatalBean?) {
        findViewById<TextView>(R.id.tv_question_name)?.let { it.text = detailBean?.zlQuestion?.detail }
        // Label names and codes are joined with one space. A missing value is printed as the text
        // null by the string template.
        findViewById<TextView>(R.id.tv_bank_name)?.let { it.text = "${detailBean?.zlQuestion?.stockLabelNameArr} ${detailBean?.zlQuestion?.stockLabelCodeArr}" }
        // DateUtils receives createTime together with the pattern it is written in, yyyy-MM-dd
        // HH:mm:ss.
        findViewById<TextView>(R.id.tv_gu_type)?.let { it.text = DateUtils.getDateLastNowString(detailBean?.zlQuestion?.createTime, "yyyy-MM-dd HH:mm:ss") }

        // The label becomes clickable only when codes are present, and it opens CodeDetailActivity
        // with the code text.
        if (!TextUtils.isEmpty(detailBean?.zlQuestion?.stockLabelCodeArr))
            findViewById<TextView>(R.id.tv_bank_name)?.setOnClickListener({
                CodeDetailActivity.start(this@QuestionDetailActivity, detailBean?.zlQuestion?.stockLabelCodeArr!!)
            })

        // The empty view appears only when both answers and comments are empty. If either has
        // records, the data layout shows, and the heading counts the answers, for example 3
        // records giving 3 in the title.
        if (ListUtils.isEmpty(detailBean?.zlAnswersDtoPage?.records) && ListUtils.isEmpty((detailBean?.zlQaCommentDtoPage?.records))) {
            findViewById<CommonEmptyView>(R.id.empty_layout)?.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_data_layout)?.visibility = View.GONE
        } else {
            findViewById<CommonEmptyView>(R.id.empty_layout)?.setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_data_layout)?.visibility = View.VISIBLE
            answerAdapter?.setNewData(detailBean?.zlAnswersDtoPage?.records)
            findViewById<TextView>(R.id.tv_question_title_name).setText("来自${detailBean?.zlAnswersDtoPage?.records?.size}位专家的解答")
        }

        // The server's isCollection value overrides whatever state the local collection callbacks
        // left on the button.
        if (detailBean?.zlQuestion?.isCollection == 1) {
            hasCollection = true
            val drawableTop = resources.getDrawable(R.mipmap.icon_collection_clicked)
            findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this@QuestionDetailActivity, R.color.login_btn_color))
            findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)
        } else {
            hasCollection = false
            val drawableTop = resources.getDrawable(R.mipmap.icon_collection_unclick)
            findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this@QuestionDetailActivity, R.color.main_first_num_text_color))
            findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)
        }
        mCollectionNum = detailBean?.zlQuestion?.collectionSum ?: 0

        // The counter shows the server's commentSum. The heading below counts only the loaded
        // records, so a commentSum of 30 with a page of 10 shows 30 here and 10 in the heading.
        findViewById<TextView>(R.id.tv_comment)?.let { it.text = "${detailBean?.zlQuestion?.commentSum}" }
        if (!com.ixvalin.comlibrary.utils.ListUtils.isEmpty(detailBean?.zlQaCommentDtoPage?.records)) {
            findViewById<TextView>(R.id.tv_item_name)?.let { it.text = "评论 (${detailBean?.zlQaCommentDtoPage?.records?.size})" }
            mAdapter?.setNewData(detailBean?.zlQaCommentDtoPage?.records)
        } else {
            findViewById<TextView>(R.id.tv_item_name)?.let { it.text = "评论 (0)" }
            mAdapter?.setNewData(ArrayList())
        }
        // An mPos of 0 means no scroll. If mPos is at or past the list size, the list scrolls to
        // mPos - 1; for example, mPos 1 with one comment scrolls to 0. If mPos is 1 and the list
        // is larger, it scrolls to 1; otherwise, for example mPos 4 in a list of 10, it scrolls to
        // 3. mPos is not cleared here, so each reload scrolls again.
        if (mPos != 0) {
            if (mPos >= (mAdapter?.data?.size!!)) {
                findViewById<RecyclerView>(R.id.rv_comment)?.scrollToPosition(mPos - 1)
            } else {
                if (mPos == 1 && (mAdapter?.data?.size!! >= 1)) {
                    findViewById<RecyclerView>(R.id.rv_comment)?.scrollToPosition(mPos)
                } else
                    findViewById<RecyclerView>(R.id.rv_comment)?.scrollToPosition(mPos - 1)
            }
        }

    }

    /**
     * Comment targeted by a reply or a delete. It stays -1 until a comment row is tapped.
     */
    private var commentId = -1
    /**
     * Reply recipient. -1 routes the next publish to questCreateComment.
     */
    private var toUId = -1
    private var sendContent: String? = ""
    /**
     * Sends a reply to commentId, addressed to toUId, as JSON built by GsonUtils. On success it
     * clears the popup text and reloads; errors get only the base subscriber's handling.
     */
    private fun questReplyComment() {
        val body = RequestBody()
        body.commentId = commentId
        body.commentType = ConstantsConfig.COMMENT_TYPE_QUESTION
        body.content = sendContent
        body.subjectId = zlQuestionId
        body.toUid = toUId

        NetQuestUtils.getInstance().api.createReplyComment(GsonUtils.getQuestBody(body))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        commentPopupWindow?.setContent("")
                        questDetailData()
                    }
                })
    }

    /**
     * Comment-list position that setDataView scrolls to after a reload, where 0 means none. The
     * reply links and a new comment set it.
     */
    private var mPos = 0
    /**
     * Deletes the comment in commentId and reloads, so the list and its counts come back from the
     * server.
     */
    fun questDeleteComment() {
        NetQuestUtils.getInstance().api.deleteComment(commentId)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        questDetailData()
                    }
                })
    }

    /**
     * A top-level comment carries no commentId or toUid. On success mPos becomes 1, so the reload
     * scrolls near the top of the comment list.
     */
    private fun questCreateComment(msg: String?) {
        val body = RequestBody()
        body.commentType = ConstantsConfig.COMMENT_TYPE_QUESTION
        body.content = msg
        body.subjectId = zlQuestionId

        NetQuestUtils.getInstance().api.createComment(GsonUtils.getQuestBody(body))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        commentPopupWindow?.setContent("")
                        mPos = 1
                        questDetailData()
                    }
                })


    }

    /**
     * Left empty, so tapping an answer row itself has no effect.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so that no EventBus message reaches the activity
        // while it is being destroyed.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }
}
