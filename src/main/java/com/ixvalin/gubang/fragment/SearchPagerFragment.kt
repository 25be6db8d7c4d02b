/*
 * Shows one tab of a search screen: the tab index passed to newInstance decides whether the page
 * searches discovery items, subscribed columns, stocks or quick reads for a keyword, and lists the
 * results with paging. The keyword arrives by EventBus: onMessageEvent stores it in keyContent and
 * calls onRefresh, which resets pageNo to 1 and calls initMyData, whose tab-specific request fills
 * the adapter built by getBaseQuickAdapter. Load-more advances pageNo before requesting, and a
 * failed later page steps it back in onError. The quick-read tab also handles likes through
 * questFavour and shares through a SharePopWindow, reporting the share once the fragment resumes.
 */
package com.ixvalin.gubang.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.AddCodeSelfAdapter
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.adapter.mine.DynamicNewAdapter
import com.ixvalin.gubang.adapter.specialcolumn.SearchColumnAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.CodeSelfBean
import com.ixvalin.gubang.bean.FastReadListBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.DynamicBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.WXInteractionHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.SharePopWindow
import com.ixvalin.gubang.utils.SpUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The tab index in position fixes the adapter type: every request, callback and click handler
 * casts adapter to the type getBaseQuickAdapter chose for that index, so changing one side of that
 * mapping without the other throws ClassCastException.
 */
class SearchPagerFragment : BasePagerFragment() {

    /**
     * Set only by getBaseQuickAdapter; stays null when position matches none of 0 to 3.
     */
    private var adapter: BaseQuickAdapter<*, *>? = null
    /**
     * Item whose share button was last tapped on tab 3; it is written even when the tap is then
     * dropped as a fast double click.
     */
    private var selectBean: DynamicBean? = null
    /**
     * Raised by the popup's share listener and consumed in onResume, so each share tap leads to
     * one interaction report after the user comes back.
     */
    private var shareClick = false
    /**
     * Created once in initPop and reused for every share from the list.
     */
    private var sharePopWindow: SharePopWindow? = null
    /**
     * Tab index read from the arguments; it becomes null only when the fragment has no arguments
     * at all, and then no adapter is built and initMyData requests nothing.
     */
    private var position: Int? = 0
    /**
     * 1-based page of the current request: reset by onRefresh, advanced by onLoadMoreRequested,
     * and stepped back by the onError handlers when a later page fails.
     */
    private var pageNo: Int = 1
    /**
     * Rows asked for per page, sent with every tab's request.
     */
    private var pageSize = 20
    /**
     * Current search keyword, changed only by a search event; it starts empty, so the first
     * initData issues no request.
     */
    private var keyContent: String = ""
    private var dataList = arrayListOf<FastReadListBean>()
    /**
     * Id of the item last shared, sent with the interaction report in onResume; falls back to 0
     * when the item has no id.
     */
    private var shortId: Int? = 0


    companion object {
        val EXTRA_POSITION = "extra_position"

        /**
         * The tab index goes into the arguments bundle, which the framework restores when it
         * recreates the fragment, so initReceive can read it back.
         */
        fun newInstance(position: Int): SearchPagerFragment {
            val fragment = SearchPagerFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initReceive runs first so position is known before anything that builds or dispatches on
        // the adapter.
        initReceive()
        initPop()
        // Paired with the unregister in onDestroyView; EventBus throws when the same object is
        // registered twice, so every rebuilt view relies on that unregister having run.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_fast_read
    }

    private fun initPop() {
        if (null == sharePopWindow) {
            sharePopWindow = SharePopWindow.newInstance(activity, "", true)
        }
        // The listener only raises shareClick; the report is deferred to onResume, when control
        // comes back from the share target.
        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(it: Int) {
                shareClick = true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reporting so a later resume without a new share tap reports
        // nothing.
        if (shareClick) {
            shareClick = false
            WXInteractionHelper.getShareInteraction(SharePopWindow.SHARE_FAST_READ, shortId ?: 0)
        }
    }

    /**
     * Builds the adapter matching position: tabs 0 and 1 share MainFirstNewsAdapter starting from
     * an empty list, tab 2 gets AddCodeSelfAdapter and tab 3 DynamicNewAdapter with its share and
     * like listeners; any other value leaves adapter unchanged and returns it.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        if (position == 0 || position == 1) {
            val list = arrayListOf<MainNewBean>()
            adapter = MainFirstNewsAdapter(list, false)
            (adapter as MainFirstNewsAdapter).setMyItemClickListener(object : MainFirstNewsAdapter.MyItemClickListener {
                override fun itemDeleteClick(position: Int) {
                }

                override fun itemContentClick(position: Int) {
                    // Every tap first requires a session: without a session id the user is sent to
                    // sign-in and nothing else happens.
                    if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                        SignInActivity.start(activity!!, Bundle())
                        return
                    }
                    //判断购买
                    if ((adapter as MainFirstNewsAdapter).data?.get(position)?.zlSubscribeType == 1
                            || (adapter as MainFirstNewsAdapter).data?.get(position)?.zlSubscribeType == 3) {
                        // Inside subscription types 1 and 3, an item of a closed column (zlType 1,
                        // isOpen 0) never reaches the generic routing below: a non-news item opens
                        // the column order screen for its zlId, and a news item opens the news
                        // detail.
                        if ((adapter as MainFirstNewsAdapter).data?.get(position)?.zlType == 1
                                && (adapter as MainFirstNewsAdapter).data?.get(position)?.isOpen == 0) {
                            //普通专栏需要付款
                            if ((adapter as MainFirstNewsAdapter).data?.get(position)?.typeLayout != MainNewBean.TYPE_NEWS) {
                                val zlId = (adapter as MainFirstNewsAdapter).data?.get(position)?.zlId
                                // zlId!! throws when the item carries no column id.
                                RechargeZlOrderActivity.start(context!!, zlId!!)
                                return
                            } else if ((adapter as MainFirstNewsAdapter).data?.get(position)?.zlSubscribeType == 2
                                    && (adapter as MainFirstNewsAdapter).data?.get(position)?.zlType == 1
                                    && (adapter as MainFirstNewsAdapter).data?.get(position)?.isOpen == 0) {
                                //风险等级判断
                                if (SpUtils.getHasEvaluation() != true) {
                                    RiskEvaluationActivity.start(activity!!, Bundle())
                                    return
                                }
                            }
                            // Returning here keeps the item from also being routed by typeLayout
                            // below.
                            NewsDetailActivity.start(context!!, (adapter as MainFirstNewsAdapter).data?.get(position)?.subjectId)
                            return
                        }
                    }
                    // Subscription type 2 in a closed column requires a completed risk evaluation;
                    // without one the user goes to RiskEvaluationActivity instead of any detail
                    // screen.
                    if ((adapter as MainFirstNewsAdapter).data?.get(position)?.zlSubscribeType == 2
                            && (adapter as MainFirstNewsAdapter).data?.get(position)?.zlType == 1
                            && (adapter as MainFirstNewsAdapter).data?.get(position)?.isOpen == 0) {
                        //风险等级判断
                        if (SpUtils.getHasEvaluation() != true) {
                            RiskEvaluationActivity.start(activity!!, Bundle())
                            return
                        }
                    }
                    // typeLayout was assigned from the server type string when the page loaded; a
                    // value matching none of the three cases opens nothing.
                    val typeLayout = (adapter as MainFirstNewsAdapter).data?.get(position)?.typeLayout
                    val subjectId = (adapter as MainFirstNewsAdapter).data?.get(position)?.subjectId
                    when (typeLayout) {
                        MainNewBean.TYPE_NEWS -> {
                            NewsDetailActivity.start(context!!, subjectId)
                        }
                        // subjectId!! throws for a fast-read or question item without an id; the
                        // news case passes it on unchecked.
                        MainNewBean.TYPE_FAST_READ -> DynamicDetailActivity.start(activity!!, subjectId!!, (adapter as MainFirstNewsAdapter).data?.get(position)?.zlId)
                        MainNewBean.TYPE_QUESTION -> QuestionDetailActivity.start(activity!!, subjectId!!)
                    }
                }

                // Tapping a column header opens that column's detail page; zlId!! throws when the
                // item has none.
                override fun setZlHeandClick(position: Int) {
                    val zlId = (adapter as MainFirstNewsAdapter).data?.get(position)?.zlId
                    SpecialColumnNewDetailActivity.start(activity!!, zlId!!)
                }
            })
        } else if (position == 2) {
            // Stock results get no click handling in this fragment; onItemClick ignores this
            // adapter too.
            adapter = AddCodeSelfAdapter()
        } else if (position == 3) {
            // The quick-read tab is the only one with share and like handling.
            adapter = DynamicNewAdapter(false, activity!!)
            (adapter as DynamicNewAdapter).setOnShareClickListener(object : DynamicNewAdapter.OnShareClickListener {
                @SuppressLint("CheckResult")
                override fun onShareClick(position: Int, picList: ArrayList<String>) {
                    if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                        SignInActivity.start(activity!!, Bundle())
                        return
                    }
                    // selectBean is recorded before the double-click guard, so a dropped fast tap
                    // still changes it while shortId and the popup keep the earlier item.
                    selectBean = (adapter as DynamicNewAdapter).data?.get(position)
                    if (ClickUtils.isFastDoubleClick()) {
                        return
                    }
                    shortId = selectBean?.id ?: 0
                    var shareImg: String? = null
                    // The first picture becomes the share image, else the default logo is used.
                    // Example: pictures [a, b] share a; an empty list shares the logo.
                    if (!ListUtils.isEmpty<String>(picList)) {
                        shareImg = picList[0]
                    }
                    sharePopWindow?.setShareData(selectBean?.id ?: 0, SharePopWindow.SHARE_FAST_READ, selectBean?.content, "来自股帮App的及时微评", shareImg
                            ?: ConstantsConfig.DEFULT_LOGO)
                    // For an empty list the logo is appended to picList itself, so setWeiBoPic
                    // always receives at least one picture; this changes the list the adapter
                    // passed in.
                    if (ListUtils.isEmpty<String>(picList)) {
                        picList.add(ConstantsConfig.DEFULT_LOGO)
                    }
                    sharePopWindow?.setWeiBoPic(picList)
                    // The popup is anchored to the activity's decor view; with no activity the
                    // anchor is null.
                    sharePopWindow?.showAtBottom(activity?.window?.decorView, "")
                }
            })
            (adapter as DynamicNewAdapter).setCancelItemClickListener(object : DynamicNewAdapter.CancelItem {
                override fun cancelClick(position: Int) {

                }

                // isLike 1 means the item is already liked, which sends questFavour(id, true) to
                // remove the like; any other value sends questFavour(id, false) to add one.
                override fun favourClick(position: Int) {
                    //是否点过赞
                    if ((adapter as DynamicNewAdapter).data?.get(position)?.isLike != 1) {
                        val id = (adapter as DynamicNewAdapter).data?.get(position)?.id
                        questFavour(id, false, position)
                    } else {
                        val id = (adapter as DynamicNewAdapter).data?.get(position)?.id
                        questFavour(id, true, position)
                    }
                }
            })
        }
        return adapter
    }

    //点赞
    private fun questFavour(id: Int?, isLike: Boolean, position: Int) {
        // isLike picks the request: true calls favourDelteDynamic, false calls favourDynamic. The
        // spinner shown here is hidden in each of the three callbacks, and a null id throws before
        // any request is made.
        showLoading()
        NetQuestUtils.getInstance().api.unFavour(id!!)
        (if (isLike) {
            NetQuestUtils.getInstance().api.favourDelteDynamic(id)
        } else {
            NetQuestUtils.getInstance().api.favourDynamic(id)
        })
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {

                        hideLoading()
                        // The local flag is flipped only after the server accepts: 1 becomes 0 and
                        // any other value becomes 1, then only that row is redrawn.
                        if ((adapter as DynamicNewAdapter).data?.get(position)?.isLike != 1) {
                            (adapter as DynamicNewAdapter).data?.get(position)?.isLike = 1
                        } else {
                            (adapter as DynamicNewAdapter).data?.get(position)?.isLike = 0
                        }
                        (adapter as DynamicNewAdapter).notifyItemChanged(position)
                    }

                    // On failure the row keeps its old like state; only the spinner is cleared.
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
     * The spinner is shown only when a keyword exists; with an empty one initMyData hides it again
     * straight away.
     */
    override fun initData() {
        if (!TextUtils.isEmpty(keyContent)) {
            showLoading()
        }
        initMyData()
        initClick()
    }

    /**
     * Has no body; click routing lives in the adapter listeners and onItemClick.
     */
    private fun initClick() {
    }

    /**
     * Dispatches on the tab: 0 sends a discovery search, 1 searches subscribed columns, 2 runs a
     * stock search, 3 searches quick reads. Nothing is requested while keyContent is empty.
     */
    private fun initMyData() {
        if (TextUtils.isEmpty(keyContent)) {
            // Clearing both spinners lets a pull-to-refresh started without a keyword end instead
            // of spinning on.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
            hideLoading()
            return
        }
        // A null or unknown position falls through with no request, leaving the spinners as they
        // are.
        when (position) {
            0 -> {
                questArticalData()
            }
            1 -> {
                questMyZL()
            }
            2 -> {
                questionData()
            }
            3 -> {
                fastReadData()
            }
        }
    }

    private fun initReceive() {
        val bundle = arguments
        // getInt gives 0 when the key is missing, so only a missing bundle leaves position null.
        position = bundle?.getInt(EXTRA_POSITION)
    }


    //eventbus回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // Every registered instance gets the same event on the main thread, so a new keyword
        // restarts the search from page 1 on each live tab at once.
        if (msg.what == msg.WHAT_SEARCH_KEY) {
            keyContent = msg.msg
            onRefresh()
        } else if (msg.what == msg.WHAT_REFRESH_SELF) {
            // Reloads page 1 with the keyword already stored, without changing it.
            onRefresh()
        }
    }

    private fun questArticalData() {
        (adapter as MainFirstNewsAdapter).setSearchText(keyContent)
        // Tab 0 request. The adapter receives the keyword before the request is sent.
        NetQuestUtils.getInstance().api.discovery(pageNo, pageSize, keyContent)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                        // view is null once the fragment's view is destroyed, and the ?. calls
                        // then skip the updates.
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // Page 1 replaces the list and later pages append. Example: page 1 with 20
                        // records shows the data layout, reattaches the adapter and sets those 20;
                        // page 2 with 20 more appends them for 40 rows; a later page with no
                        // records calls loadMoreEnd, which stops further load-more requests.
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty<MainNewBean>(t.records)) {
                                showDataLayout()
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter as MainFirstNewsAdapter
                                // Maps the server type string to the layout the adapter and
                                // itemContentClick dispatch on; a type outside the three keeps
                                // whatever typeLayout the bean already has.
                                val list = t.records
                                (0 until list!!.size).forEach {
                                    val headBean = list[it]
                                    when (headBean.type) {
                                        "zlArticle" -> {
                                            headBean.setTypeLayout(MainNewBean.TYPE_NEWS)
                                        }
                                        "zlTrend" -> headBean.setTypeLayout(MainNewBean.TYPE_FAST_READ)

                                        "zlQa" -> headBean.setTypeLayout(MainNewBean.TYPE_QUESTION)

                                    }
                                }
                                (adapter as MainFirstNewsAdapter).setNewData(list)
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                            } else {
                                // No records on page 1 means the keyword matched nothing: the
                                // empty view is shown and load-more is stopped.
                                showEmpty()
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                                (adapter as MainFirstNewsAdapter).loadMoreEnd()
                            }
                        } else {
                            // Later pages go through the same type mapping before being appended.
                            if (t != null && !ListUtils.isEmpty<MainNewBean>(t.records)) {
                                val list = t.records
                                (0 until list!!.size).forEach {
                                    val headBean = list[it]
                                    when (headBean.type) {
                                        "zlArticle" -> {
                                            headBean.setTypeLayout(MainNewBean.TYPE_NEWS)
                                        }
                                        "zlTrend" -> headBean.setTypeLayout(MainNewBean.TYPE_FAST_READ)

                                        "zlQa" -> headBean.setTypeLayout(MainNewBean.TYPE_QUESTION)

                                    }
                                }
                                (adapter as MainFirstNewsAdapter).addData(list)
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                            } else {
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                                (adapter as MainFirstNewsAdapter).loadMoreEnd()
                            }
                        }
                        // Runs on every success path; on page 1 showDataLayout or showEmpty has
                        // already hidden the spinner.
                        hideLoading()
                    }

                    // A failure on page 1 shows the empty view, then onError shows the error view.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // A later page is rolled back in onError, which calls this.
                        if (pageNo > 1) return
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // pageNo was advanced before this request, so stepping it back makes the
                        // next load-more ask for the same page. Example: fetching page 3 fails,
                        // pageNo returns to 2, and the next load-more asks for 3 again.
                        if (pageNo > 1) { pageNo--; (adapter as MainFirstNewsAdapter).loadMoreFail(); return }
                        // A failed first page replaces the list area with the error view.
                        showError()
                    }
                })
    }

    private fun questMyZL() {
        (adapter as MainFirstNewsAdapter).setSearchText(keyContent)
        // Tab 1 request; it handles results like questArticalData, with the same adapter type and
        // type mapping, but queries subscribeList.
        NetQuestUtils.getInstance().api.subscribeList(pageNo, pageSize, keyContent)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty<MainNewBean>(t.records)) {
                                showDataLayout()
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter as MainFirstNewsAdapter
                                val list = t.records
                                (0 until list!!.size).forEach {
                                    val headBean = list[it]
                                    when (headBean.type) {
                                        "zlArticle" -> {
                                            headBean.setTypeLayout(MainNewBean.TYPE_NEWS)
                                        }
                                        "zlTrend" -> headBean.setTypeLayout(MainNewBean.TYPE_FAST_READ)

                                        "zlQa" -> headBean.setTypeLayout(MainNewBean.TYPE_QUESTION)

                                    }
                                }
                                (adapter as MainFirstNewsAdapter).setNewData(list)
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                            } else {
                                showEmpty()
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                                (adapter as MainFirstNewsAdapter).loadMoreEnd()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty<MainNewBean>(t.records)) {
                                val list = t.records
                                (0 until list!!.size).forEach {
                                    val headBean = list[it]
                                    when (headBean.type) {
                                        "zlArticle" -> {
                                            headBean.setTypeLayout(MainNewBean.TYPE_NEWS)
                                        }
                                        "zlTrend" -> headBean.setTypeLayout(MainNewBean.TYPE_FAST_READ)

                                        "zlQa" -> headBean.setTypeLayout(MainNewBean.TYPE_QUESTION)

                                    }
                                }
                                (adapter as MainFirstNewsAdapter).addData(list)
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                            } else {
                                (adapter as MainFirstNewsAdapter).loadMoreComplete()
                                (adapter as MainFirstNewsAdapter).loadMoreEnd()
                            }
                        }
                        hideLoading()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // A later page is rolled back in onError, which calls this.
                        if (pageNo > 1) return
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // Same rollback as the discovery search: pageNo returns to the last page
                        // that loaded.
                        if (pageNo > 1) { pageNo--; (adapter as MainFirstNewsAdapter).loadMoreFail(); return }
                        showError()
                    }
                })
    }

    private fun questionData() {
        (adapter as AddCodeSelfAdapter).setSearchText(keyContent)
        // This tab sends paging and keyword in a body built by GsonUtils.getQuestBody from
        // RequestBody, whereas the other tabs pass them as call arguments.
        val requestBody = RequestBody()
        requestBody.pageSize = pageSize
        requestBody.pageNum = pageNo
        requestBody.keyword = keyContent
        NetQuestUtils.getInstance().api.stockSearch(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<CodeSelfBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<CodeSelfBean>>?) {
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty<CodeSelfBean>(t.records)) {
                                // Stock results need no type mapping; records go to the adapter as
                                // received.
                                showDataLayout()
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter as AddCodeSelfAdapter
                                (adapter as AddCodeSelfAdapter).setNewData(t.records)
                                (adapter as AddCodeSelfAdapter).loadMoreComplete()
                            } else {
                                showEmpty()
                                (adapter as AddCodeSelfAdapter).loadMoreComplete()
                                (adapter as AddCodeSelfAdapter).loadMoreEnd()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty<CodeSelfBean>(t.records)) {
                                (adapter as AddCodeSelfAdapter).addData(t.records!!)
                                (adapter as AddCodeSelfAdapter).loadMoreComplete()
                            } else {
                                (adapter as AddCodeSelfAdapter).loadMoreComplete()
                                (adapter as AddCodeSelfAdapter).loadMoreEnd()
                            }
                        }
                        hideLoading()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // A later page is rolled back in onError, which calls this.
                        if (pageNo > 1) return
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // pageNo returns to the last loaded page so the next load-more retries the
                        // failed one.
                        if (pageNo > 1) { pageNo--; (adapter as AddCodeSelfAdapter).loadMoreFail(); return }
                        showError()
                    }
                })
    }

    private fun fastReadData() {
        (adapter as DynamicNewAdapter).setSearchText(keyContent)
        val requestBody = RequestBody()
        requestBody.pageSize = pageSize
        requestBody.pageNum = pageNo
        requestBody.keyword = keyContent
        // Tab 3 request; quickNews takes page, size and keyword as arguments.
        NetQuestUtils.getInstance().api.quickNews(pageNo, pageSize, keyContent)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<DynamicBean>>>() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(t: ResponseBase<ArrayList<DynamicBean>>?) {
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // This success path calls hideLoading only through showDataLayout or
                        // showEmpty on page 1; later pages need no call because
                        // onLoadMoreRequested shows no spinner.
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty<DynamicBean>(t.records)) {
                                showDataLayout()
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter as DynamicNewAdapter
                                (adapter as DynamicNewAdapter).setNewData(t.records)
                                (adapter as DynamicNewAdapter).loadMoreComplete()
                            } else {
                                showEmpty()
                                (adapter as DynamicNewAdapter).loadMoreComplete()
                                (adapter as DynamicNewAdapter).loadMoreEnd()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty<DynamicBean>(t.records)) {
                                (adapter as DynamicNewAdapter).addData(t.records!!)
                                (adapter as DynamicNewAdapter).loadMoreComplete()
                            } else {
                                (adapter as DynamicNewAdapter).loadMoreComplete()
                                (adapter as DynamicNewAdapter).loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // A later page is rolled back in onError, which calls this.
                        if (pageNo > 1) return
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                        swipeLayout?.isRefreshing = false
                        // The same rollback as the other tabs: a failed later page restores pageNo
                        // to the last one that loaded.
                        if (pageNo > 1) { pageNo--; (adapter as DynamicNewAdapter).loadMoreFail(); return }
                        showError()
                    }
                })
    }


    /**
     * Always restarts from page 1 with the spinner shown; initMyData clears it again when no
     * keyword is set.
     */
    override fun onRefresh() {
        pageNo = 1
        showLoading()
        initMyData()
    }

    override fun onLoadMoreRequested() {
        // pageNo advances before the request and the onError handlers undo it if the page fails;
        // no spinner is shown, the adapter's load-more footer reports progress instead.
        pageNo++
        initMyData()
    }

    /**
     * Row taps for adapters without their own listener: a column row opens its column, a
     * quick-read row opens its detail with its column id, and any other adapter does nothing here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapter is SearchColumnAdapter) {
            val bean = adapter.data[position]
            // bean.id!! throws for a row without an id, as does the quick-read case below.
            SpecialColumnNewDetailActivity.start(activity!!, bean.id!!)
        } else if (adapter is DynamicNewAdapter) {
            val bean = adapter.data[position]
            DynamicDetailActivity.start(activity!!, bean.id!!, bean.zlId)
        }
    }

    override fun showEmpty() {
        super.showEmpty()
        hideLoading()
        // The search-empty icon is set first and replaced for tab 3, which also gets its own text;
        // every other tab uses the generic no-match text.
        view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.setImgDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.icon_search_empty))
        if (position != 3) {
            view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.setContentText("没有找到匹配的内容哦~")
        } else {
            view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.setContentText("暂无更多微评~")
            view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.setImgDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.icon_weipin_empty))
        }

    }

    /**
     * Hiding the spinner here and in showEmpty and showError means every result path ending in one
     * of these three views clears it.
     */
    override fun showDataLayout() {
        super.showDataLayout()
        hideLoading()
    }

    override fun showError() {
        super.showError()
        hideLoading()
    }

    override fun onDestroyView() {
        // Unregistering before the base teardown keeps search events from reaching this fragment
        // once its view is gone; the next onCreateView registers it again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
