/*
 * Shows one column trend post: a header view with the author, time, text, a stock code chip and a
 * picture grid, then a list of related column articles in the adapter below it. The header is
 * inflated before super.onCreate, and getBaseQuickAdapter attaches it to the adapter. onRefresh,
 * EventBus messages and comment actions all run questDetailData, which loads the post by zlThendId
 * and hands the result to setDetailData to fill the header and the list. The like and collect
 * buttons send a toggle request and, on success, flip the local flags isCollected and mIsLike so
 * the next tap sends the opposite request. zlThendId comes from initReceive during loadData, and
 * the request methods unwrap it with !!, so it must be set before the first request runs.
 */
package com.ixvalin.gubang.activity.specialcolumn

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.LinearLayout
import android.support.v4.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.adapter.mine.PicGridAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.DynamicDetailBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.CodeStateHelper
import com.ixvalin.gubang.helper.OrderGotoHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.CommentDeleteWindow
import com.ixvalin.gubang.pop.CommentEditWindow
import com.ixvalin.gubang.pop.SharePopWindow
import com.ixvalin.gubang.utils.SpUtils

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Detail screen for a single trend post. The header view is built once and re-attached on every
 * successful load. The bottom bar with comment, like, collect and share is looked up by id in the
 * activity layout.
 */
class DynamicDetailActivity : BasePagerActivity(){
    private var mAdapter: MainFirstNewsAdapter? = null
    /**
     * Nullable because initReceive may parse the id from a String extra; if that extra is missing,
     * this becomes null.
     */
    private var zlThendId :Int? = 0
    /**
     * Column id from the intent, 0 when absent; the subscribe button on the 403 error page uses
     * it.
     */
    private var zlId :Int = 0
    private var head: RoundImageView?=null
    private var name:TextView?=null
    private var time:TextView?=null
    private var content:TextView?=null
    private var comment:TextView?=null
    private var favour:TextView?=null
    private var line:View?=null
    private var aboutListTitle: RelativeLayout? =null
    private var codeBtn: RelativeLayout? =null
    private var share:TextView?=null
    private var codeName:TextView?=null
    private var codeDetail:TextView?=null
    private var cancel:ImageView?=null
    private var picRv: RecyclerView?=null
    /**
     * Header inflated in initHeadView; the views above and below that point into it are looked up
     * from it once.
     */
    private var headView:View?= null
    /**
     * Passed to questDetailData and on to setDetailData; it starts at 0 and is set to 1 after a
     * new comment is posted.
     */
    private var mPos: Int = 0
    /**
     * Collected and liked flags mirror the server state from the last detail load and are flipped
     * locally after each successful toggle, so the next tap sends the opposite request.
     */
    private var isCollected: Boolean = false
    private var mIsLike: Boolean = false
    /**
     * Like count shown on tv_favour; it is adjusted by one on each successful like or unlike
     * instead of being reloaded.
     */
    private var mFavourNum: Int = 0
    private var mCollectionNum: Int = 0
    private var commentPopupWindow: CommentEditWindow? = null
    private var deletePopupWindow: CommentDeleteWindow? = null
    private var massage: String = ""
    private var sendContent: String? = ""
    /**
     * commentId and toUId use -1 as "no target"; toUId == -1 makes publish create a top-level
     * comment instead of a reply.
     */
    private var commentId: Int = -1
    private var toUId: Int = -1
    private var headLayout: RelativeLayout? = null
    private var title:TextView? =null
    private var commentTitle:TextView? =null
    /**
     * Stays null until a load returns at least one image; the share button then falls back to
     * ConstantsConfig.DEFULT_LOGO.
     */
    private var coverUrl:String? = null //分享背景图
    private var tvCodeName:TextView?=null
    private var newOrder:TextView?=null
    private var sharePopWindow:SharePopWindow? = null
    private var shareContent: String? = ""
    private var shareTitle: String? = ""
    /**
     * Image URLs for the Weibo share; setDetailData replaces this list with the post's images on
     * each load.
     */
    private var mPicList: ArrayList<String>? = ArrayList()
    /**
     * Set to true by the share popup's click callback.
     */
    private var shareClick:Boolean = false

    /**
     * initHeadView runs before super.onCreate, so headView is already set if the base class
     * requests the adapter during its own onCreate; onRefresh then starts the first detail
     * request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initHeadView()
        super.onCreate(savedInstanceState)
        onRefresh()
    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * Inflates the header without a parent and caches its child views. The header's own comment,
     * favour and share labels are hidden because the bottom bar in the activity layout carries
     * those actions.
     */
    private fun initHeadView(){
        val inflater = LayoutInflater.from(this)
        headView = inflater.inflate(R.layout.item_dynamic_new2_layout, null)
        head = headView?.findViewById(R.id.item_main_first_head)
        name = headView?.findViewById(R.id.item_main_first_head_name)
        time = headView?.findViewById(R.id.item_main_first_news_time)
        line = headView?.findViewById(R.id.v_line)
        share = headView?.findViewById(R.id.tv_share)
        content = headView?.findViewById(R.id.tv_dynamic_content)
        comment = headView?.findViewById(R.id.tv_detail_comment)
        favour = headView?.findViewById(R.id.tv_detail_favour)
        newOrder = headView?.findViewById(R.id.tv_new_order)
        cancel = headView?.findViewById(R.id.img_cancel)
        codeBtn = headView?.findViewById(R.id.rl_code_detail_title)
        codeName = headView?.findViewById(R.id.tv_code_name)
        codeDetail = headView?.findViewById(R.id.tv_code_detail)
        picRv = headView?.findViewById(R.id.rv_grid_pic)
        commentTitle = headView?.findViewById(R.id.tv_comment_title)
        headLayout = headView?.findViewById(R.id.rl_head_layout)
        tvCodeName = headView?.findViewById(R.id.tv_code)
        title = headView?.findViewById(R.id.main_detail_title)
        aboutListTitle = headView?.findViewById(R.id.rl_list_title)
        comment?.visibility = View.GONE
        favour?.visibility = View.GONE
        share?.visibility = View.GONE
        line?.setBackgroundResource(R.color.c_F6F6F6)
    }
    /**
     * Creates a fresh adapter with the header attached. The header is first detached from any
     * previous parent, because a View that already has a parent cannot be added again.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = MainFirstNewsAdapter(mutableListOf<MainNewBean>(),false)
        if(headView != null && headView?.parent != null) (headView?.parent as ViewGroup).removeView(headView)
        mAdapter?.addHeaderView(headView)

        // Positions from this listener are treated as counting the single header, so data index is
        // position - 1; for example, tapping the first article gives position 1 and reads data[0].
        mAdapter?.setMyItemClickListener(object :MainFirstNewsAdapter.MyItemClickListener{
            override fun itemDeleteClick(position: Int) {
            }

            override fun setZlHeandClick(position: Int) {//专栏头像
                // activity is the context last passed to start, not necessarily this screen.
                SpecialColumnNewDetailActivity.start(activity!!,mAdapter?.data?.get(position-1)?.zlId!!)
            }

            // Requires a session first. For a trial or type-3 column with zlType 1 and isOpen 0, a
            // news item opens its detail and any other item goes to the subscribe order. For a
            // formal (type 2) column with zlType 1 and isOpen 0, a user without a risk evaluation
            // is sent to evaluate. Otherwise the item opens by layout type.
            override fun itemContentClick(position: Int) {
                if(TextUtils.isEmpty(SpUtils.getSessionId())){
                    SignInActivity.start(activity!!, Bundle())
                    return
                }
                if ((mAdapter?.data?.get(position - 1)?.zlSubscribeType == 1 || //专栏收费状态 1试用
                            mAdapter?.data?.get(position - 1)?.zlSubscribeType == 3 )){
                    if ((mAdapter?.data?.get(position - 1)?.zlType == 1 )){
                        if (mAdapter?.data?.get(position - 1)?.isOpen == 0 ){ //0不允许试用，1允许试用
                            if( mAdapter?.data?.get(position - 1)?.typeLayout == MainNewBean.TYPE_NEWS){
                                if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 &&
                                        mAdapter?.data?.get(position - 1)?.zlType == 1 &&
                                        mAdapter?.data?.get(position - 1)?.isOpen == 0 &&
                                        SpUtils.hasEvaluation != true){ //未评测跳转评测
                                    RiskEvaluationActivity.start(activity!!,Bundle())
                                    return
                                }
                                NewsDetailActivity.start(this@DynamicDetailActivity,mAdapter?.data?.get(position - 1)?.subjectId)
                                return
                            }else{
                                RechargeZlOrderActivity.start(this@DynamicDetailActivity,mAdapter?.data?.get(position - 1)?.zlId!!)//订阅
                                return
                            }
                        }
                    }
                }
                if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 ){ // 2:正式
                    if ((mAdapter?.data?.get(position - 1)?.zlType == 1 )){
                        if (mAdapter?.data?.get(position - 1)?.isOpen == 0){ //不可试用 0
                            if(SpUtils.hasEvaluation != true){ //未评测跳转评测
                                RiskEvaluationActivity.start(activity!!,Bundle())
                                return
                            }
                        }
                    }
                }

                // 进入详情页
                if( mAdapter?.data?.get(position - 1)?.typeLayout == MainNewBean.TYPE_NEWS){
                        NewsDetailActivity.start(activity!!,mAdapter?.data?.get(position - 1)?.subjectId)
                }else if(mAdapter?.data?.get(position - 1)?.typeLayout == MainNewBean.TYPE_FAST_READ ){
                        // Fast-read items open another instance of this same screen for that
                        // item's subjectId and zlId.
                        DynamicDetailActivity.start(activity!!,mAdapter?.data?.get(position - 1)?.subjectId!!, mAdapter?.data?.get(position - 1)?.zlId)
                }else if(mAdapter?.data?.get(position - 1)?.typeLayout == MainNewBean.TYPE_QUESTION ){ // 问答
                        // Layout types other than news, fast read and question fall through with
                        // no navigation.
                        QuestionDetailActivity.start(activity!!,mAdapter?.data?.get(position - 1)?.subjectId!!)
                }
            }
        })
        return mAdapter
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_dynamic_detail
    }

    override fun initView() {
        super.initView()
        // Registered here and unregistered in onDestroy, so onMessageEvent receives events only
        // between those two calls.
        EventBus.getDefault().register(this)
        mTitleView?.setTitle("微评详情")
    }

    /**
     * Reads the intent ids before wiring popups and clicks, because the click handlers send
     * requests with zlThendId.
     */
    override fun loadData() {
        super.loadData()
        initReceive()
        initPop()
        initClick()
    }

    /**
     * getIntExtra returns the -1 default when the id was put as a String. The fallback then parses
     * that String, so a non-numeric value throws NumberFormatException and a missing extra leaves
     * zlThendId null.
     */
    private fun initReceive() {
        zlThendId = intent.getIntExtra(EXTRA_TREND_ID, -1)
        if (zlThendId ==-1) {
            zlThendId = intent?.extras?.getString(EXTRA_TREND_ID)?.toInt()
        }
        zlId = intent.getIntExtra(EXTRA_ZL_ID, 0)
    }

    /**
     * Reloads the whole detail after a comment refresh or a successful order, so counts and
     * subscription state reflect the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        if (msg.what == msg.WHAT_REFRESH_COMMENT ||
                msg.what == msg.WHAT_ORDER_SUCCESS
        ) {
            questDetailData(mPos)
        }
    }
    /**
     * Creates each popup only once and reattaches its listener. The comment editor sends either a
     * new comment or a reply, depending on whether toUId still holds -1.
     */
    private fun initPop() {
        massage = resources.getString(R.string.comment_edit_hint)
        if (commentPopupWindow == null) {
            commentPopupWindow = CommentEditWindow.newInstance(this, massage, true)
        } //写点评弹框
        commentPopupWindow?.setPublishClickListener(object : CommentEditWindow.OnPublishClickListener {
            override fun onPublishClick(it: String?) {
                sendContent = it
                if (toUId == -1) questCreateComment(it)
                else questReplyComment()
            }
        })

        if (deletePopupWindow == null) {
            deletePopupWindow = CommentDeleteWindow.newInstance(this, massage, true)
        } //删除点评弹框
        deletePopupWindow?.setOnDeleteClickListener(object : CommentDeleteWindow.OnDeleteClickListener {
            override fun onDeleteClick() {
                // Deletion asks for confirmation first; the request uses the current commentId and
                // reloads the detail on success.
                MateriaDialogUtils.showDialog(this@DynamicDetailActivity, "是否确认删除评论", object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        questDeleteComment()
                    }
                })

            }
        })

        if (sharePopWindow == null) {
            sharePopWindow = SharePopWindow.newInstance(this, "", true)
        } //分享弹框
        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(it: Int) {
                shareClick = true
            }
        })
    }

    /**
     * Both comment entries reset toUId to -1 and the hint text, so the editor always posts a
     * top-level comment from here. Only tv_comment checks for a session first.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_comment_btn)?.setOnClickListener {
            toUId = -1
            massage = resources.getString(R.string.comment_edit_hint)
            commentPopupWindow?.showAtBottom(window.decorView, massage)
        }

        findViewById<TextView>(R.id.tv_comment)?.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getSessionId())){
                SignInActivity.start(this, Bundle())
                return@setOnClickListener
            }
            toUId = -1
            massage = resources.getString(R.string.comment_edit_hint)
            commentPopupWindow?.showAtBottom(window.decorView, massage)
        }
        // Requires a session; sends collect or uncollect depending on the current isCollected
        // flag.
        findViewById<TextView>(R.id.tv_collection)?.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getSessionId())){
                SignInActivity.start(this , Bundle())
                return@setOnClickListener
            }
            if (!isCollected) questionCollection()
            else {
                questCancel(zlThendId)
            }
        }

        // Requires a session; questFavour picks like or unlike from mIsLike.
        findViewById<TextView>(R.id.tv_favour)?.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getSessionId())){
                SignInActivity.start(this, Bundle())
                return@setOnClickListener
            }
            questFavour(zlThendId, mIsLike)
        }

        findViewById<TextView>(R.id.tv_share)?.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getSessionId())){
                SignInActivity.start(activity!!, Bundle())
                return@setOnClickListener
            }
            // Ignores rapid repeat taps so the share popup is not opened twice.
            if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
            // Shares the post as a fast-read item; title and content come from the last successful
            // load.
            sharePopWindow?.setShareData(
                    zlThendId ?: 0,
                    SharePopWindow.SHARE_FAST_READ,
                    shareTitle,
                    shareContent,
                    coverUrl ?: ConstantsConfig.DEFULT_LOGO
            )
            // Adds the default logo when no images are loaded, so the Weibo share has at least one
            // picture.
            if(ListUtils.isEmpty(mPicList)) mPicList?.add(ConstantsConfig.DEFULT_LOGO)
            sharePopWindow?.setWeiBoPic( mPicList)
            sharePopWindow?.showAtBottom(window?.decorView, "")
        }
    }

    /**
     * Collects the post and, on success, switches the bottom-bar icon and colour to the collected
     * state. A failure switches the page to its empty state.
     */
    private fun questionCollection() {
        showLoading()
        NetQuestUtils.getInstance().getApi().collectDynamic(zlThendId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(ret: Any?) {
                        hideLoading()
                        showMsg("已收藏")
                        isCollected = true
                        val drawableCollection = resources.getDrawable(R.mipmap.icon_collection_clicked)
                        findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this@DynamicDetailActivity, R.color.login_btn_color))
                        findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableCollection, null, null)
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    /**
     * Mirror of questionCollection: removes the collection for the given id and restores the
     * uncollected icon and colour. Its onError leaves the loading indicator up.
     */
    private fun questCancel(id: Int?) {
        showLoading()
        NetQuestUtils.getInstance().getApi().collectionDelete( id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(ret: Any?) {
                        hideLoading()
                        showMsg("已取消收藏")
                        isCollected = false
                        val drawableCollection = resources.getDrawable(R.mipmap.icon_collection_unclick)
                        findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this@DynamicDetailActivity, R.color.main_first_num_text_color))
                        findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableCollection, null, null)
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Sends unlike when isLike is true and like otherwise. On success it flips mIsLike and moves
     * the count by one; for example, 5 likes and not liked becomes 6 and liked.
     */
    private fun questFavour(id: Int?, isLike: Boolean) {
        showLoading()
        NetQuestUtils.getInstance().getApi().unFavour(id!!)
        var observable : Observable<*>
        if (isLike) observable = NetQuestUtils.getInstance().getApi().favourDelteDynamic(id!!)
        else  observable = NetQuestUtils.getInstance().getApi().favourDynamic(id!!)
        observable
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(ret: Any?) {
                        hideLoading()
                        var drawableLeft: Drawable

                        if (!isLike){
                            mIsLike = true
                            drawableLeft = resources.getDrawable(R.mipmap.icon_favor_clicked)
                            favour?.setTextColor(ContextCompat.getColor(this@DynamicDetailActivity, R.color.login_btn_color))
                            mFavourNum++
                            findViewById<TextView>(R.id.tv_favour)?.setText(mFavourNum.toString())
                        }else{
                            mIsLike = false
                            drawableLeft = resources.getDrawable(R.mipmap.icon_favor_unclick)
                            favour?.setTextColor(ContextCompat.getColor(this@DynamicDetailActivity, R.color.main_first_num_text_color))
                            mFavourNum--
                            findViewById<TextView>(R.id.tv_favour)?.setText(mFavourNum.toString())
                        }
                        findViewById<TextView>(R.id.tv_favour)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)
                    }
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    /**
     * Loads the post detail. On success it stops the swipe refresh and shows the comment bar, then
     * shows the empty page when zlTrendsDto is null or fills the screen otherwise. Server errors
     * are handled by code in onError.
     */
    private fun questDetailData(position: Int) {
        showLoading()
        NetQuestUtils.getInstance().getApi().dynamicDetail(zlThendId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<DynamicDetailBean>(){
                    override fun onSuccess(ret: DynamicDetailBean?) {
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        findViewById<LinearLayout>(R.id.rl_comment)?.visibility = View.VISIBLE
                        if(ret?.zlTrendsDto == null ) showPageEmpty()
                        else{
                            showPageDataLayout()
                            setDetailData(ret,position)
                        }
                    }

                    // Shows the server message on the empty page and hides the comment bar.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        showPageEmpty()
                        findViewById<LinearLayout>(R.id.rl_comment)?.visibility = View.GONE
                        baseEmptyLayout?.setContentText(errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        findViewById<LinearLayout>(R.id.rl_comment)?.visibility = View.GONE
                        if (e is CommonsException){
                            val errorMsg = e.getMsg()
                            val errorCode = e.getCode()
                            // 404 and 444 show the empty page with the message, then close the
                            // screen after 1500 ms if it is not already finishing.
                            if (errorCode == 404 || errorCode == 444) {
                                onFailure(errorCode, errorMsg)
                                if (!this@DynamicDetailActivity.isFinishing) {
                                    findViewById<RecyclerView>(R.id.rv_list)?.postDelayed({ this@DynamicDetailActivity.finish() }, 1500)
                                }
                                return
                            }
                            // 403 means the column is not subscribed. It broadcasts
                            // WHAT_SPECIAL_ORDER, hides the list and comment bar, and turns the
                            // error view into a subscribe prompt that opens the order screen for
                            // zlId, with a sign-in check first. Other CommonsException codes only
                            // hide the loading indicator and the comment bar.
                            if (e.code == 403){
                                var eventMsg = MessageEvent()
                                eventMsg.what = eventMsg.WHAT_SPECIAL_ORDER
                                eventMsg.msg = "专栏未订阅"
                                EventBus.getDefault().post(eventMsg)
                                findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
                                findViewById<LinearLayout>(R.id.rl_comment)?.visibility = View.GONE
                                findViewById<CommonErrorView?>(R.id.base_page_error_layout)?.visibility = View.VISIBLE
                                findViewById<CommonEmptyView?>(R.id.base_page_empty_layout)?.visibility = View.GONE
                                findViewById<CommonErrorView?>(R.id.base_page_error_layout)?.setContentText("专栏微评仅对订阅用户开放")
                                findViewById<CommonErrorView?>(R.id.base_page_error_layout)?.setBtnText("订阅")
                                findViewById<CommonErrorView?>(R.id.base_page_error_layout)?.setBtnClickListener(View.OnClickListener {
                                    if(TextUtils.isEmpty(SpUtils.getSessionId())){
                                        SignInActivity.start(activity!!, Bundle())
                                        return@OnClickListener
                                    }
                                    RechargeZlOrderActivity.start(activity!!,zlId)//订阅
                                })
                            }
                        }else{
                            // Errors that are not CommonsException show the generic error page.
                            showPageError()
                        }

                    }
                })
    }

    /**
     * Sends a reply to commentId and toUId on this post. On success it clears the editor text and
     * reloads the detail so the new reply appears; failures have no handler here.
     */
    private fun questReplyComment() {
        val body = RequestBody()
        body.commentId = commentId
        body.commentType = ConstantsConfig.COMMENT_TYPE_DYNEMIC
        body.content = sendContent
        body.subjectId = zlThendId
        body.toUid = toUId
        NetQuestUtils.getInstance().getApi().createReplyComment(GsonUtils.getQuestBody(body))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(ret: Any?) {
                        commentPopupWindow?.setContent("")
                        questDetailData(mPos)
                    }
                })
    }

    /**
     * Deletes the comment stored in commentId and reloads the detail on success.
     */
    fun questDeleteComment(){
        NetQuestUtils.getInstance().getApi().deleteComment(commentId)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(ret: Any?) {
                        questDetailData(mPos)
                    }
                })
    }

    /**
     * Posts a top-level comment, clears the editor, sets mPos to 1 and reloads.
     */
    private fun questCreateComment(msg: String?) {
        val body = RequestBody()
        body.commentType = ConstantsConfig.COMMENT_TYPE_DYNEMIC
        body.content = msg
        body.subjectId = zlThendId
        NetQuestUtils.getInstance().getApi().createComment(GsonUtils.getQuestBody(body))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(ret: Any?) {
                        commentPopupWindow?.setContent("")
                        mPos = 1
                        questDetailData(mPos)
                    }
                })
    }

    /**
     * Rebuilds the header and the list from one detail response. The header is removed, detached
     * from its parent and re-added, and the adapter is set on rv_list again, so repeated loads
     * never leave the same view under two parents.
     */
    fun setDetailData(bean: DynamicDetailBean, position: Int){
        //刷新顶部评路等布局
        mAdapter?.removeAllHeaderView()
        if(headView != null && headView?.parent != null) (headView?.parent as ViewGroup).removeView(headView)
        mAdapter?.addHeaderView(headView)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter

        //设置顶部布局参数
        GlideUtils.loadPlaceImage(this, bean.zlTrendsDto?.zlAvatarUrl, head, ContextCompat.getDrawable(this, R.mipmap.icon_head_simple), ContextCompat.getDrawable(this, R.mipmap.icon_head_simple))
        name?.setText(bean.zlTrendsDto?.zlName)
        time?.setText(DateUtils.getDateLastNowString(bean.zlTrendsDto?.createTime, "yyyy-MM-dd HH:mm:ss"))
        content?.setText(bean.zlTrendsDto?.content)
        title?.setText(bean.zlTrendsDto?.title)
        tvCodeName?.setOnClickListener {
            CodeDetailActivity.start(this,bean.zlTrendsDto?.stockCode?:"")
        }

        shareContent = bean.zlTrendsDto?.content
        shareTitle = bean.zlTrendsDto?.title
        // Uses the first image as the share cover; when there are no images, coverUrl keeps its
        // earlier value.
        if (!ListUtils.isEmpty(bean.zlTrendsDto?.trendsImgList)) coverUrl = bean.zlTrendsDto?.trendsImgList?.get(0)?.imgSrc

        // newOrder is hidden in both branches. Only subscribe types 1 and 3 give it a click
        // handler, which requires a session and passes zlType and the column id to
        // OrderGotoHelper.
        if(bean.zl?.zlSubscribeType == 1 || bean.zl?.zlSubscribeType == 3) {
            newOrder?.visibility = View.GONE  //顶部布局是否在参与  都不显示
            newOrder?.setOnClickListener {
                if(TextUtils.isEmpty(SpUtils.getSessionId())){
                    SignInActivity.start(this, Bundle())
                    return@setOnClickListener
                }
                OrderGotoHelper.goToOrder(this,bean.zl?.zlType!!,bean.zl?.id!!)
            }  //顶部布局是否在参与
        }else{
            newOrder?.visibility = View.GONE  //顶部布局是否在参与
        }
        findViewById<TextView>(R.id.tv_comment)?.setText(bean.zlTrendsDto?.commentSum.toString())
        findViewById<TextView>(R.id.tv_favour)?.setText(bean.zlTrendsDto?.likeSum.toString())

        var drawableLeft: Drawable
        // A null likeSum or collectionSum counts as 0, so later like taps start from a defined
        // number.
        mFavourNum = if (bean.zlTrendsDto?.likeSum == null ) 0 else bean.zlTrendsDto?.likeSum!!   //赞数
        mCollectionNum = if (bean.zlTrendsDto?.collectionSum == null ) 0 else bean.zlTrendsDto?.collectionSum!!   //收藏数
        // Any isLike other than 1, including null, is treated as not liked.
        if (bean.zlTrendsDto?.isLike != 1 ){ //点赞状态 1 0
            mIsLike = false
            drawableLeft = resources.getDrawable(R.mipmap.icon_favor_unclick)
            favour?.setTextColor(ContextCompat.getColor(this, R.color.main_first_num_text_color))
        }else {
            mIsLike = true
            drawableLeft = resources.getDrawable(R.mipmap.icon_favor_clicked)
            findViewById<TextView>(R.id.tv_favour)?.setTextColor(ContextCompat.getColor(this, R.color.login_btn_color))
        }
        // Fills the stock chip with name, change and code; an empty code is passed when stockCode
        // is null.
        CodeStateHelper.setCodeState(codeBtn ,codeName , codeDetail , bean.zlTrendsDto?.stockName , bean.zlTrendsDto?.increPer,bean.zlTrendsDto?.stockCode?:"",this)

        findViewById<TextView>(R.id.tv_favour)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null)

        //收藏状态
        var drawableCollection: Drawable
        // Any isCollection other than 1, including null, counts as not collected.
        if (bean.zlTrendsDto?.isCollection != 1 ){//收藏状态 1 是
            isCollected = false
            drawableCollection = resources.getDrawable(R.mipmap.icon_collection_unclick)
            findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this, R.color.main_first_num_text_color))
        }else {
            isCollected = true
            drawableCollection = resources.getDrawable(R.mipmap.icon_collection_clicked)
            findViewById<TextView>(R.id.tv_collection)?.setTextColor(ContextCompat.getColor(this, R.color.login_btn_color))
        }
        findViewById<TextView>(R.id.tv_collection)?.setCompoundDrawablesWithIntrinsicBounds(null, drawableCollection, null, null)

        if (!ListUtils.isEmpty(bean.zlTrendsDto?.trendsImgList)){ //图片列表
            picRv?.visibility = View.VISIBLE
            // Reuses the grid adapter already on picRv, so reloads update one adapter instead of
            // stacking new ones.
            var mPicAdapter: PicGridAdapter? = if (picRv?.adapter == null ) PicGridAdapter(this) else picRv?.adapter as PicGridAdapter?
            var picList = ArrayList<String>()
            bean.zlTrendsDto?.trendsImgList?.forEach {
                // Each image needs a non-null imgSrc because of the !!, and it also takes the
                // post's subscribe type and openRecommend before reaching the grid.
                picList.add(it.imgSrc!!)
                it.zlSubscribeType = bean.zlTrendsDto?.zlSubscribeType
                it.openRecommend = bean?.zlTrendsDto?.openRecommend
            }
            // Replaces the share image list with this load's images.
            mPicList = picList
            mPicAdapter?.setDataList(picList)
            // Lays the images out in three columns.
            picRv?.layoutManager = GridLayoutManager(this, 3)
            picRv?.adapter = mPicAdapter
            mPicAdapter?.setNewData(bean.zlTrendsDto?.trendsImgList)
        }else picRv?.visibility = View.GONE
        // Related articles get their layout types set before they are handed to the adapter. An
        // empty list hides the section title and clears old rows.
        if (!ListUtils.isEmpty(bean?.zlTrendsDto?.esZlArticleList)){ //列表
            aboutListTitle?.visibility = View.VISIBLE
            OrderGotoHelper.setMainFirstType(bean?.zlTrendsDto?.esZlArticleList!!)
            mAdapter?.setNewData(bean?.zlTrendsDto?.esZlArticleList!!)
        }else{
            aboutListTitle?.visibility = View.GONE
            mAdapter?.setNewData(mutableListOf())
        }
        // Tapping the author row opens the column page for bean.zl.id, or 0 when absent.
        headLayout?.setOnClickListener {
            SpecialColumnNewDetailActivity.start(this,bean.zl?.id?:0)
        }
    }

    /**
     * Pull-to-refresh reloads the detail with the current mPos.
     */
    override fun onRefresh() {
        questDetailData(mPos)
    }

    /**
     * The related list arrives in full with the detail response, so load-more finishes at once and
     * is marked as ended.
     */
    override fun onLoadMoreRequested() {
        mAdapter?.loadMoreComplete()
        mAdapter?.loadMoreEnd()
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    /**
     * Unregisters from EventBus before the base class tears down, matching the register in
     * initView.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Holds the context last passed to start; the click handlers above use it as the context
         * for launching screens.
         */
        @SuppressLint("StaticFieldLeak")
        var activity: Activity? = null
        val EXTRA_TREND_ID = "extra_trend_id"
        val EXTRA_ZL_ID = "extra_zl_id"
        /**
         * Puts the trend id as an Int, and zlId as 0 when null, which initReceive reads back under
         * the same keys.
         */
        fun start(context: Context, zlThendId :Int, zlId: Int?) {
            activity = context as Activity
            val intent = Intent(context, DynamicDetailActivity::class.java)
            intent.putExtra(EXTRA_TREND_ID,zlThendId)
            intent.putExtra(EXTRA_ZL_ID, zlId ?: 0)
            context.startActivity(intent)
        }
    }
}
