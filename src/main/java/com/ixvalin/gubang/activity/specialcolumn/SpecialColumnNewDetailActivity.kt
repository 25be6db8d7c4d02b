/*
 * Shows one column's detail screen: a collapsing header filled from a detail request, with a paged
 * list of the column's articles, trends and Q&A items below it. The launching intent supplies the
 * column id, which loadData reads before onRefresh fires both requests. Load-more bumps pageNo and
 * fetches the next page into the same adapter. The isFree flag from the detail response, together
 * with the subscription type, decides which of the subscribe and unsubscribe buttons show.
 * EventBus messages update those buttons or refetch the detail, and item taps pass sign-in,
 * payment and risk-evaluation checks before opening the matching detail screen.
 */
package com.ixvalin.gubang.activity.specialcolumn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.ToolBarUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.zlDetailBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils
import com.jaeger.library.StatusBarUtil

import java.util.ArrayList

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_special_detail_new.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpecialColumnNewDetailActivity : BasePagerActivity() {
    /**
     * Does nothing here; row taps are handled in the itemContentClick callback registered in
     * getBaseQuickAdapter.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }


    var mAdapter: MainFirstNewsAdapter? = null
    /**
     * Page currently requested. onRefresh resets it to 1, onLoadMoreRequested increments it before
     * fetching, and a failed later page decrements it so the next load-more asks for the same page
     * again.
     */
    private var pageNo: Int = 1
    private var pageSize: Int = 20
    /**
     * Column id read from the intent in initReceive; it stays 0 if the extra is missing, and every
     * request and navigation on this screen sends it.
     */
    private var zlId: Int? = 0

    private var headView: View? = null
    /**
     * True when the detail response has zlType 2. It is false until that response arrives, so a
     * tap on tv_order before then takes the paid recharge path.
     */
    private var isFree: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.activity_special_detail_new
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // The adapter starts with an empty list; rows arrive later through setNewData and addData
        // in initMyData.
        mAdapter = MainFirstNewsAdapter(ArrayList<MainNewBean>(), false)
        mAdapter?.setIsDetail(true)
        mAdapter?.setMyItemClickListener(object : MainFirstNewsAdapter.MyItemClickListener {
            override fun itemDeleteClick(position: Int) {

            }

            override fun setZlHeandClick(position: Int) {
            }

            override fun itemContentClick(position: Int) {
                // Without a session id the user is sent to sign in and no other check or
                // navigation runs.
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@SpecialColumnNewDetailActivity, Bundle())
                    return
                }
                // Gate for paid content: subscribe type 1 or 3 on a column with zlType 1 and
                // isOpen 0 sends non-news rows to the recharge screen. For example, type 3, zlType
                // 1, isOpen 0 on a question row opens recharge, while the same values on a news
                // row fall through to the news detail.
                if (mAdapter?.data?.get(position)?.zlSubscribeType == 1 || mAdapter?.data?.get(position)?.zlSubscribeType == 3) {
                    if (mAdapter?.data?.get(position)?.zlType == 1 && (mAdapter?.data?.get(position)?.isOpen == 0) && (mAdapter?.data?.get(position)?.typeLayout != MainNewBean.TYPE_NEWS)) {
                        RechargeZlOrderActivity.start(this@SpecialColumnNewDetailActivity, mAdapter?.data?.get(position)?.zlId!!)
                        return
                    } else if (mAdapter?.data?.get(position)?.zlSubscribeType == 2 && (mAdapter?.data?.get(position)?.zlType == 1) && (mAdapter?.data?.get(position)?.isOpen == 0)) {
                        // 需要评估
                        if (SpUtils.getHasEvaluation() != true) {
                            RiskEvaluationActivity.start(this@SpecialColumnNewDetailActivity, Bundle())
                            return
                        }
                    }
                } else if (mAdapter?.data?.get(position)?.zlSubscribeType == 2 && (mAdapter?.data?.get(position)?.zlType == 1) && (mAdapter?.data?.get(position)?.isOpen == 0)) {
                    // 需要评估
                    if (SpUtils.getHasEvaluation() != true) {
                        // Reached for subscribe type 2, zlType 1 and isOpen 0 when no evaluation
                        // is recorded; a null result also lands here because the test is != true.
                        // With an evaluation on record, the tap continues to the detail screens
                        // below.
                        RiskEvaluationActivity.start(this@SpecialColumnNewDetailActivity, Bundle())
                        return
                    }
                }

                // Dispatches on the typeLayout set in initMyData from each record's type string; a
                // row whose typeLayout matches none of the three opens nothing.
                if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_NEWS) {
                    NewsDetailActivity.start(this@SpecialColumnNewDetailActivity, mAdapter?.data?.get(position)?.subjectId)
                } else if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_FAST_READ) {
                    // Trend rows also pass the column id to their detail screen.
                    DynamicDetailActivity.start(this@SpecialColumnNewDetailActivity, mAdapter?.data?.get(position)?.subjectId!!, mAdapter?.data?.get(position)?.zlId)
                } else if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_QUESTION) {
                    QuestionDetailActivity.start(this@SpecialColumnNewDetailActivity, mAdapter?.data?.get(position)?.subjectId!!)
                }
            }
        })
        return mAdapter
    }


    /**
     * Order matters: initReceive must set zlId before onRefresh starts the requests that send it,
     * while the click listeners read zlId only when tapped.
     */
    override fun loadData() {
        super.loadData()
        initClick()
        initReceive()
        onRefresh()
    }


    companion object {
        val EXTRA_ZL_ID = "extra_zl_id"

        val EXTRA_BUNDLE = "extra_bundle"

        /**
         * The column id travels under EXTRA_ZL_ID and is read back by initReceive.
         */
        fun start(context: Context, zlID: Int) {
            val intent = Intent(context, SpecialColumnNewDetailActivity::class.java)
            intent.putExtra(EXTRA_ZL_ID, zlID)
            context.startActivity(intent)
        }
    }

    private fun initReceive() {
        zlId = intent?.getIntExtra(EXTRA_ZL_ID, 0)
    }


    private fun initMyData() {
        // A null zlId is sent as 0. Every page uses the same page size of 20.
        NetQuestUtils.instance.api.zlContent(pageNo, pageSize, zlId ?: 0)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                        swipeLayout?.isRefreshing = false
                        // The first page replaces the list contents; later pages append to it.
                        if (pageNo == 1) {
                            if (null != t && !ListUtils.isEmpty(t.records)) {
                                showPageDataLayout()
                                // The adapter is attached to rv_list only once a first page with
                                // rows has arrived.
                                rv_list?.adapter = mAdapter
                                // Maps the server's type string to the adapter's row layout; an
                                // unmatched string leaves typeLayout unchanged.
                                t.records?.forEach {
                                    when (it.type) {
                                        "zlArticle" -> {
                                            it.typeLayout = MainNewBean.TYPE_NEWS
                                        }
                                        "zlTrend" -> {
                                            it.typeLayout = MainNewBean.TYPE_FAST_READ
                                        }
                                        "zlQa" -> {
                                            it.typeLayout = MainNewBean.TYPE_QUESTION
                                        }
                                    }
                                }
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            } else {
                                // An empty first page shows the empty page and marks load-more as
                                // ended.
                                showPageEmpty()
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        } else {
                            if (null != t && !ListUtils.isEmpty(t.records)) {
                                t.records?.forEach {
                                    when (it.type) {
                                        "zlArticle" -> {
                                            it.typeLayout = MainNewBean.TYPE_NEWS
                                        }
                                        "zlTrend" -> {
                                            it.typeLayout = MainNewBean.TYPE_FAST_READ
                                        }
                                        "zlQa" -> {
                                            it.typeLayout = MainNewBean.TYPE_QUESTION
                                        }
                                    }
                                }
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            } else {
                                // An empty later page ends paging without rolling pageNo back.
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    // A server-reported failure shows the empty page, while a thrown error shows
                    // the error page. A later page's failure keeps the list and rolls pageNo back.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        swipeLayout?.isRefreshing = false
                        if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                        showPageEmpty()
                    }

                    override fun onError(e: Throwable) {
                        // A later page: super.onError hands it to onFailure, which rolls it back.
                        if (pageNo > 1) return super.onError(e)
                        super.onError(e)
                        swipeLayout?.isRefreshing = false
                        showPageError()
                    }
                })
    }

    override fun onLoadMoreRequested() {
        // Increments first so initMyData sends the next page number; a failed request decrements
        // it again.
        pageNo++
        initMyData()
    }

    override fun onRefresh() {
        // Refresh reloads page 1 and the header detail together, and the two requests complete
        // independently of each other.
        pageNo = 1
        initMyData()
        questDetailData()
    }

    private fun questDetailData() {
        // zlId!! throws if zlId is null; after initReceive it holds an Int unless the activity has
        // no intent.
        NetQuestUtils.instance.api.zlDetail(zlId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<zlDetailBean>() {
                    override fun onSuccess(t: zlDetailBean?) {
                        if (null != t) {
                            // A null body leaves the current layout as it is.
                            showDataLayout()
                            setData(t)
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showError()
                    }
                })
    }

    private fun setData(zlBean: zlDetailBean) {
        if (null != zlBean.zl) {
            // Image loads are skipped once the activity is finishing, but the text fields are
            // still set.
            if (!isFinishing) {
                GlideUtils.loadPlaceImage(this, zlBean.zl?.avatarUrl, img_hot_second,
                        ContextCompat.getDrawable(this, R.mipmap.icon_head_simple)
                        , ContextCompat.getDrawable(this, R.mipmap.icon_head_simple))
                GlideUtils.loadPlaceImage(this, zlBean.zl?.backgroundCover
                        , img_bg, ContextCompat.getDrawable(this, R.mipmap.icon_detail_simple)
                        , ContextCompat.getDrawable(this, R.mipmap.icon_detail_simple))
            }
            tv_user_name?.text = zlBean.zl?.name
            tv_detail?.text = zlBean.zl?.slogan
            tv_no?.text = "从业资格证编号: ${zlBean.zl?.sacNum}"

            // Button states: zlType 2 (free) hides both buttons. Otherwise subscribe type 2 shows
            // only tv_cancel_order, and any other subscribe type shows only tv_order; for example,
            // zlType 1 with subscribe type 1 shows tv_order.
            isFree = zlBean.zl?.zlType == 2
            if (!isFree && zlBean.zl?.zlSubscribeType != 2) {
                tv_order?.visibility = View.VISIBLE
                tv_cancel_order?.visibility = View.GONE
            } else {
                tv_order?.visibility = View.GONE
                if (isFree) {
                    tv_cancel_order?.visibility = View.GONE
                } else {
                    tv_cancel_order?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Subscribes to a free column, then refetches the detail so setData redraws the buttons.
     * showLoading is matched by hideLoading on success, failure and error, and id!! throws for a
     * null id.
     */
    private fun questFreeOrder(id: Int?) {
        showLoading()
        NetQuestUtils.instance.api.subscribeForFree(id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        ToastUtils.showShort(this@SpecialColumnNewDetailActivity, "免费订阅成功")
                        questDetailData()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    private fun questCancelFreeOrder(id: Int?) {
        showLoading()
        NetQuestUtils.instance.api.unsubscribeForFree(id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        ToastUtils.showShort(this@SpecialColumnNewDetailActivity, "退订成功")
                        // This activity is registered too, so WHAT_REFRESH_MAIN also reaches its
                        // own onMessageEvent, which refetches the detail.
                        val mEvent = MessageEvent()
                        mEvent.what = mEvent.WHAT_REFRESH_MAIN
                        EventBus.getDefault().post(mEvent)

                        val event = MessageEvent()
                        event.what = mEvent.WHAT_ORDER_SUCCESS
                        EventBus.getDefault().post(event)

                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        when (msg.what) {
            msg.WHAT_SPECIAL_ORDER -> {
                // Matches the message text exactly, and other texts change nothing. The
                // not-subscribed case uses isFree from the last detail response to decide whether
                // tv_order shows.
                if (msg.msg == "订阅成功") {
                    tv_order?.visibility = View.GONE
                    tv_cancel_order?.visibility = View.VISIBLE
                } else if (msg.msg == "专栏未订阅") {
                    if (!isFree) {
                        tv_order?.visibility = View.VISIBLE
                        tv_cancel_order?.visibility = View.GONE
                    } else {
                        tv_order?.visibility = View.GONE
                        tv_cancel_order?.visibility = View.GONE
                    }
                }
            }
            msg.WHAT_REFRESH_MAIN -> {
                questDetailData()
            }
        }
    }

    private fun initClick() {
        img_title_back?.setOnClickListener { finish() }
        // Sign-in is checked first. A free column then subscribes in place, and a paid one opens
        // the recharge screen.
        tv_order?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(this@SpecialColumnNewDetailActivity, Bundle())
                return@setOnClickListener
            }

            if (isFree) {
                questFreeOrder(zlId)
            } else {
                RechargeZlOrderActivity.start(this@SpecialColumnNewDetailActivity, zlId!!)
            }

            val msg = MessageEvent()
            msg.what = msg.WHAT_ORDER_SUCCESS
            EventBus.getDefault().post(msg)
        }

        tv_cancel_order?.setOnClickListener {
            RechargeZlOrderActivity.start(this@SpecialColumnNewDetailActivity, zlId!!)
        }
        // Both order icons open the column info screen with the current isFree value.
        img_detail_title_order?.setOnClickListener {
            SpecialInfoActivity.start(this@SpecialColumnNewDetailActivity, zlId!!, isFree)
        }
        img_detail_order?.setOnClickListener {
            SpecialInfoActivity.start(this@SpecialColumnNewDetailActivity, zlId!!, isFree)
        }
    }

    private fun initHeadView() {
        headView = LayoutInflater.from(this)
                .inflate(R.layout.activity_special_detail_new, null)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate and unregistered in onDestroy, so events posted while
        // this screen exists reach onMessageEvent.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)

        // The base class title view is hidden; the toolbar below is driven by the app bar offset
        // instead.
        mTitleView?.visibility = View.GONE

        ContextCompat.getDrawable(this, R.mipmap.icon_back)
        AppFragment_AppBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset is 0 when expanded and negative while collapsing. With a scroll
                // range of 300, an offset of -150 gives alpha 0.5 and -300 gives 1.0.
                val scrolledDistance = abs(verticalOffset * 1.0f)
                // getTotalScrollRange 方法获取到的是可滚动的最大距离
                val alpha = scrolledDistance / appBarLayout.totalScrollRange
                // Only a fully collapsed bar switches to the white status bar and icon_back; any
                // partial offset keeps the translucent status bar and icon_back_white.
                if (alpha == 1.0f) {
                    ToolBarUtils.setWhiteStatusBar(window, true)
                    img_title_back?.setImageResource(R.mipmap.icon_back)
                } else {
                    StatusBarUtil.setTranslucentForImageViewInFragment(this@SpecialColumnNewDetailActivity,0,null);
                    img_title_back?.setImageResource(R.mipmap.icon_back_white)
                }
                // The title icon, title text and toolbar background fade in with alpha, reaching
                // full opacity when the bar is collapsed.
                img_detail_title_order?.setAlpha(alpha)
                tv_title?.setTextColor(ToolBarUtils.changeAlpha(ContextCompat.getColor(this@SpecialColumnNewDetailActivity, R.color.title_mid_color), alpha))
                AppFragment_Toolbar.setBackgroundColor(ToolBarUtils.changeAlpha(ContextCompat.getColor(this@SpecialColumnNewDetailActivity, R.color.white), alpha))

            }
        })
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
