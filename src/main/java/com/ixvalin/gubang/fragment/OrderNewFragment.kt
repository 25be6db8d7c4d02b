/*
 * A fragment that shows a paged feed of subscribed content (articles, trend posts and Q&A) in a
 * list, with a two-column grid of columns in the list header. onRefresh resets pageNo to 1 and
 * starts two independent requests: initMyData for the feed and questHotZL for the header grid.
 * onLoadMoreRequested advances pageNo and appends through the same initMyData path. The header
 * view is built in onCreate and attached by getBaseQuickAdapter, and both click handlers offset
 * the adapter position by one to skip it. EventBus is registered in initView and unregistered in
 * onDestroyView, and messages re-run onRefresh.
 */
package com.ixvalin.gubang.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.AddQuestionActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.adapter.OrderTopAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.SpecialColmnDetailBean
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base-class hooks drive the flow here: getBaseQuickAdapter supplies the list adapter, initView
 * wires the static widgets, initData does the first load, and onRefresh and onLoadMoreRequested
 * handle paging.
 */
class OrderNewFragment : BasePagerFragment() {
    private var headView: View? = null

    private var rcOrder: RecyclerView? = null
    private var hotAdapter: OrderTopAdapter? = null

    /**
     * Feed page number, 1-based. onRefresh sets it to 1, onLoadMoreRequested increments it, and
     * onError in initMyData decrements it again for a failed later page.
     */
    private var pageNo = 1
    /**
     * Page size for the feed request only; the header grid request uses its own fixed arguments.
     */
    private var pageSize = 10

    /**
     * Set to true by showDataLayout and to false by showEmpty and showError; onHiddenChanged
     * reloads when the fragment becomes visible while this is false.
     */
    private var hasData: Boolean = false

    companion object {
        fun newInstance(): OrderNewFragment {
            return OrderNewFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_new
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initHeadView runs before super.onCreate so headView and hotAdapter already exist before
        // any base-class setup in onCreate; getBaseQuickAdapter guards against a null headView
        // anyway.
        initHeadView()
        super.onCreate(savedInstanceState)
    }

    private fun initHeadView() {
        // Inflated without a parent, so attachment happens only later when getBaseQuickAdapter
        // adds it as the adapter header.
        headView = LayoutInflater.from(context).inflate(R.layout.layout_order_new_head, null);
        rcOrder = headView?.findViewById(R.id.rv_list)
        // Two columns, which matches the two items requested by questHotZL.
        rcOrder?.layoutManager = GridLayoutManager(activity, 2)
        hotAdapter = OrderTopAdapter()
        // A user with no session id is sent to sign-in; otherwise the tapped column's detail opens
        // by its id. The `!!` throws if the item or its id is null.
        hotAdapter?.setOnItemClickListener { adapter, view, position ->
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(activity!!, Bundle())
            } else {
                SpecialColumnNewDetailActivity.start(
                    activity!!,
                    hotAdapter?.getData()?.get(position)?.id!!
                )
            }
        }
    }

    var mAdapter: MainFirstNewsAdapter? = null
    /**
     * A new adapter is created on each call. headView is first removed from any old parent because
     * a View can belong to only one ViewGroup, and adding it again while attached throws
     * IllegalStateException.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = MainFirstNewsAdapter(ArrayList(), false)
        if (headView != null && headView?.parent != null) {
            (headView?.parent as ViewGroup).removeView(headView)
        }
        mAdapter?.addHeaderView(headView)
        mAdapter?.setshowVip(true);
        mAdapter?.setMyItemClickListener(object : MainFirstNewsAdapter.MyItemClickListener {
            override fun itemDeleteClick(position: Int) {

            }

            // Routing for a feed item tap. Sign-in comes first. After that, zlSubscribeType,
            // zlType, isOpen and typeLayout of the item at position - 1 choose the screen. For
            // example, a TYPE_QUESTION item with zlSubscribeType 3, zlType 1 and isOpen 0 opens
            // RechargeZlOrderActivity with its zlId.
            override fun itemContentClick(position: Int) {
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(activity!!, Bundle())
                    return
                }
                // position counts the header view, so data items are at position - 1
                if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 1 ||
                    mAdapter?.data?.get(position - 1)?.zlSubscribeType == 3
                ) {
                    // For zlType 1 with isOpen 0, a news item still opens its detail, and any
                    // other layout opens RechargeZlOrderActivity for the column's zlId.
                    if (mAdapter?.data?.get(position - 1)?.zlType == 1 && mAdapter?.data?.get(
                            position - 1
                        )?.isOpen == 0
                    ) {
                        if (mAdapter?.data?.get(position - 1)?.typeLayout == MainNewBean.TYPE_NEWS) {
                            if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.data?.get(
                                    position - 1
                                )?.zlType == 1 && mAdapter?.data?.get(position - 1)?.isOpen == 0 && SpUtils.getHasEvaluation() != true
                            ) {
                                RiskEvaluationActivity.start(
                                    activity!!,
                                    Bundle()
                                )
                                return
                            }
                            NewsDetailActivity.start(
                                this@OrderNewFragment.context!!,
                                mAdapter?.data?.get(position - 1)?.subjectId
                            )
                        } else {
                            RechargeZlOrderActivity.start(
                                this@OrderNewFragment.context!!,
                                mAdapter?.getData()?.get(position - 1)?.zlId!!
                            )
                        }
                    } else {
                        if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.data?.get(
                                position - 1
                            )?.zlType == 1 && mAdapter?.data?.get(position - 1)?.isOpen == 0 && SpUtils.getHasEvaluation() != true
                        ) {
                            RiskEvaluationActivity.start(
                                activity!!,
                                Bundle()
                            )
                        } else {
                            // Opens the detail screen that matches the layout type. A typeLayout
                            // that matches none of the three constants does nothing on tap.
                            when (mAdapter?.data?.get(position - 1)?.typeLayout) {
                                MainNewBean.TYPE_NEWS -> {
                                    NewsDetailActivity.start(
                                        this@OrderNewFragment.context!!,
                                        mAdapter?.data?.get(position - 1)?.subjectId
                                    )
                                }
                                MainNewBean.TYPE_FAST_READ -> {
                                    DynamicDetailActivity.start(
                                        this@OrderNewFragment.activity!!, mAdapter?.data?.get(position - 1)?.subjectId!!, mAdapter?.data?.get(position - 1)?.zlId
                                    )
                                }
                                MainNewBean.TYPE_QUESTION -> {
                                    QuestionDetailActivity.start(
                                        this@OrderNewFragment.activity!!,
                                        mAdapter?.data?.get(position - 1)?.subjectId!!
                                    )

                                }
                            }
                        }
                    }
                } else {
                    // A subscribe type 2 item with zlType 1 and isOpen 0 opens the risk evaluation
                    // screen first whenever getHasEvaluation is not true, which covers both false
                    // and null, and it returns before any detail screen opens.
                    if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.data?.get(
                            position - 1
                        )?.zlType == 1 && mAdapter?.data?.get(position - 1)?.isOpen == 0 && SpUtils.getHasEvaluation() != true
                    ) {
                        RiskEvaluationActivity.start(
                            activity!!,
                            Bundle()
                        )
                        return
                    }
                    when (mAdapter?.data?.get(position - 1)?.typeLayout) {
                        MainNewBean.TYPE_NEWS -> {
                            NewsDetailActivity.start(
                                this@OrderNewFragment.context!!,
                                mAdapter?.data?.get(position - 1)?.subjectId
                            )
                        }
                        MainNewBean.TYPE_FAST_READ -> {
                            DynamicDetailActivity.start(
                                this@OrderNewFragment.activity!!, mAdapter?.data?.get(position - 1)?.subjectId!!, mAdapter?.data?.get(position - 1)?.zlId
                            )
                        }
                        MainNewBean.TYPE_QUESTION -> {
                            QuestionDetailActivity.start(
                                this@OrderNewFragment.activity!!,
                                mAdapter?.data?.get(position - 1)?.subjectId!!
                            )

                        }
                    }
                }
            }

            // A tap on the column header of a feed item opens that column by zlId; position - 1
            // skips the list header here as well.
            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(
                    this@OrderNewFragment.activity!!,
                    mAdapter?.data?.get(position - 1)?.zlId!!
                )
            }
        })
        return mAdapter
    }

    override fun initView() {
        super.initView()
        // Paired with unregister in onDestroyView. EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced across view recreation.
        EventBus.getDefault().register(this);
        // The title bar's left action opens search using the special-column search mode constant.
        view!!.findViewById<CommonTileView>(R.id.title_view)
            ?.setLeftClick(object : View.OnClickListener {
                override fun onClick(it: View) {
                    SearchActivity.start(
                        this@OrderNewFragment.context!!,
                        ConstantsConfig.SEARCH_SPECIALCOLMN_POSITION
                    )
                }
            })
        view!!.findViewById<RelativeLayout>(R.id.img_question_add)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Asking a question requires a session; without one, the user is sent to
                    // sign-in instead.
                    if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                        SignInActivity.start(activity!!, Bundle())
                        return
                    }
                    AddQuestionActivity.start(
                        activity!!
                    )
                }
            })
    }

    override fun initData() {
        // The first load goes through the same path as a pull-to-refresh.
        onRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // Both message kinds lead to the same full reload starting from page 1.
        if (msg.what == msg.WHAT_SPECIAL_ORDER) {
            onRefresh()
        } else if (msg.what == msg.WHAT_REFRESH_MAIN) {
            onRefresh()
        }
    }

    /**
     * Reloads page 1 of the feed and the header grid together and clears the tab dot. The host
     * activity must be a MainActivity for the cast to succeed.
     */
    override fun onRefresh() {
        pageNo = 1
        initMyData()
        // true selects the priorityZl endpoint for the header grid; false would select hotZl.
        questHotZL(true)
        (activity as MainActivity).setOrderTabPointGone()
    }

    private fun initMyData() {
        NetQuestUtils.getInstance().getApi()
            .subscribeList(pageNo, pageSize, "")
            .compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                    // Stops the pull-to-refresh spinner on success; onFailure and onError do the
                    // same so it never stays spinning.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                    // Page 1 replaces the list and switches between the data and empty layouts;
                    // later pages only append or end load-more.
                    if (pageNo == 1) {
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            this@OrderNewFragment.showDataLayout()
                            // The adapter is attached to the fragment's rv_list each time a
                            // non-empty first page arrives.
                            view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter =
                                this@OrderNewFragment.mAdapter
                            // Maps the server's type string to a layout constant: "zlArticle" to
                            // TYPE_NEWS, "zlTrend" to TYPE_FAST_READ and "zlQa" to TYPE_QUESTION.
                            // Any other string leaves typeLayout as the bean had it.
                            t.records!!.forEachIndexed { index: Int, it: MainNewBean ->
                                when (it.type) {
                                    "zlArticle" -> {
                                        t.records!!.get(index).typeLayout = MainNewBean.TYPE_NEWS
                                    }
                                    "zlTrend" -> {
                                        t.records!!.get(index).typeLayout =
                                            MainNewBean.TYPE_FAST_READ
                                    }
                                    "zlQa" -> {
                                        t.records!!.get(index).typeLayout = MainNewBean.TYPE_QUESTION
                                    }
                                }
                            }
                            // setNewData replaces the whole list, so a refresh drops pages that
                            // were loaded earlier.
                            mAdapter?.setNewData(t.records)
                            mAdapter?.loadMoreComplete()
                        } else {
                            // A null or empty first page shows the empty view and marks load-more
                            // as ended, so scrolling does not keep requesting page 2.
                            this@OrderNewFragment.showEmpty()
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        }
                    } else {
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            t.records!!.forEachIndexed { index: Int, it: MainNewBean ->
                                when (it.type) {
                                    "zlArticle" -> {
                                        t.records!!.get(index).typeLayout =
                                            MainNewBean.TYPE_NEWS
                                    }
                                    "zlTrend" -> {
                                        t.records!!.get(index).typeLayout =
                                            MainNewBean.TYPE_FAST_READ
                                    } "zlQa" -> {
                                    t.records!!.get(index).typeLayout =
                                        MainNewBean.TYPE_QUESTION
                                }
                                }

                            }
                            // The same type mapping has already run on this page, so appended
                            // items route the same way as items on page 1.
                            mAdapter?.addData(t.records!!)
                            mAdapter?.loadMoreComplete()
                        } else {
                            // An empty later page is treated as the end of the feed.
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        }
                    }

                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    // A server-reported failure only stops the spinner; pageNo is not rolled back
                    // on this path.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                    // On a network error during load-more, pageNo is stepped back so the retry
                    // asks for the same page. For example, if page 3 fails, pageNo returns to 2
                    // and the next load-more requests 3 again. A page-1 error only stops the
                    // spinner.
                    if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                }
            })
    }


    private fun questHotZL(hasAttention: Boolean) {
        NetQuestUtils.getInstance().getApi().hotZl(pageNo, pageSize)
        var observable: Observable<*>? = null
        // Both endpoints are asked for page 1 with two items, which fills one row of the
        // two-column header grid.
        if (hasAttention) {
            observable = NetQuestUtils.getInstance().api.priorityZl(
                1,
                2
            )
        } else {
            observable = NetQuestUtils.getInstance().api.hotZl(1, 2)
        }
        observable?.compose(RxRequest.handleResult())
            ?.doOnSubscribe { mDisposables.add(it) }
            ?.subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {

                override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                    // Clears the base-class loading state on every outcome (success, failure and
                    // error) of the header request.
                    this@OrderNewFragment.hideLoading()
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                    // A null or empty header response leaves the previous grid adapter and its
                    // data as they were.
                    if (t != null && !ListUtils.isEmpty(t.records)) {
                        // The grid gets its adapter only after the first non-empty response, so it
                        // shows nothing before then.
                        rcOrder?.adapter = hotAdapter
                        hotAdapter?.setNewData(t.records)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    this@OrderNewFragment.hideLoading()
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    this@OrderNewFragment.hideLoading()
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                }
            })
    }

    override fun onLoadMoreRequested() {
        // pageNo is advanced before the request and is rolled back if that page fails. onRefresh
        // sets it back to 1.
        pageNo++
        initMyData()
    }

    /**
     * Empty on purpose here: item taps are handled by MyItemClickListener on the adapter instead.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible again reloads only when the last result was empty or an error, and it
        // leaves an already-filled list alone.
        if (!hidden && !hasData) onRefresh()
    }

    override fun showEmpty() {
        // Skipped when the host activity is finishing, so late callbacks do not change views that
        // are being torn down.
        if (activity != null && activity!!.isFinishing) return
        hasData = false
        // The empty state hides the swipe container and error view and shows the empty view with a
        // fixed message.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.GONE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility =
            View.VISIBLE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)
            ?.setContentText("当前选择暂无数据")
    }

    override fun showDataLayout() {
        if (activity != null && activity!!.isFinishing) return
        hasData = true
        // The data state shows only the swipe container and hides the error and empty views.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.VISIBLE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.GONE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.GONE
    }

    override fun showError() {
        if (activity != null && activity!!.isFinishing) return
        hasData = false
        // The error state shows only the error view, and its retry button triggers a full refresh
        // from page 1.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility =
            View.VISIBLE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)
            ?.setBtnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The retry resets pageNo and reloads both the feed and the header grid.
                    onRefresh()
                }
            })
    }

    override fun onDestroyView() {
        // The fragment unregisters before the base teardown so no event is delivered to a fragment
        // whose view is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView()
    }
}
