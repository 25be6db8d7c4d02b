/*
 * Builds a home feed screen: a header with an auto-rotating banner and a two-slot "today hot"
 * block, above a paged list from the discovery endpoint. onRefresh resets paging, shows loading
 * and fires three independent requests (feed, hot list, index/banner); each success callback fills
 * only its own part and hides loading, so the first to finish clears the spinner. The header view
 * is inflated in onCreate, before the adapter is built, and getBaseQuickAdapter attaches it as the
 * list header, which shifts every row click position by one. Header and row clicks first require a
 * session id, else SignInActivity opens; locked paid column content is routed to recharge or risk
 * evaluation screens instead of the detail page. EventBus registration in onCreateView is paired
 * with unregistration in onDestroyView, and a refresh event re-runs onRefresh.
 */
package com.ixvalin.gubang.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.home.ArticleDetailActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.home.ToDayHotDetailActivity
import com.ixvalin.gubang.activity.home.TodayHotActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.BannerDetailBean
import com.ixvalin.gubang.bean.BaseWebViewBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.Banner
import com.ixvalin.gubang.bean.home.HomeBean
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.NewHotBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.OrderGotoHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFirstNewsFragment : BasePagerFragment() {

    /**
     * Inflated once in onCreate and reused across adapters; getBaseQuickAdapter detaches it from
     * any earlier parent before adding it again.
     */
    private var headView: View? = null
    private var banner: ConvenientBanner<String>? = null
    private var llHoyLayout: LinearLayout? = null
    private var rlParent: RelativeLayout? = null
    private var hot1Layout: RelativeLayout? = null
    private var hot2Layout: RelativeLayout? = null
    private var moreLayout: RelativeLayout? = null
    private var headFirst: RoundImageView? = null
    private var firstName: TextView? = null
    private var firstNum: TextView? = null
    private var headSecond: RoundImageView? = null
    private var secondName: TextView? = null
    private var secondNum: TextView? = null
    /**
     * Compared with 0 in initHeadView to decide whether the hot block is shown; nothing in this
     * class assigns another value.
     */
    private var position: Int? = 0
    private var todayHotBtn: RelativeLayout? = null
    /**
     * Set true by showDataLayout and false by showEmpty and showError; onHiddenChanged reloads
     * only while it is false.
     */
    var hasData: Boolean = false

    companion object {
        /**
         * Plain factory with no arguments.
         */
        fun newInstance(): MainFirstNewsFragment {
            return MainFirstNewsFragment()
        }
    }

    /**
     * Must run before getBaseQuickAdapter, since the header and every field looked up here are
     * used there and in initClick, setBannerData and initHotData.
     */
    private fun initHeadView() {
        headView = LayoutInflater.from(context).inflate(R.layout.main_recently_head, null)
        rlParent = headView?.findViewById(R.id.rl_parent)
        banner = headView?.findViewById(R.id.banner)
        llHoyLayout = headView?.findViewById(R.id.ll_hot_layout)
        todayHotBtn = headView?.findViewById(R.id.rl_today_hot)
        hot1Layout = headView?.findViewById(R.id.rl_hot1)
        hot2Layout = headView?.findViewById(R.id.rl_hot2)
        moreLayout = headView?.findViewById(R.id.rl_more)
        headFirst = headView?.findViewById(R.id.img_hot_first)
        firstName = headView?.findViewById(R.id.tv_first_name)
        firstNum = headView?.findViewById(R.id.tv_first_num)
        headSecond = headView?.findViewById(R.id.img_second)
        secondName = headView?.findViewById(R.id.tv_second_name)
        secondNum = headView?.findViewById(R.id.tv_second_num)

        // Size the banner and the hot layout relative to the measured banner width (375 design units)
        this.banner?.post {
            // Read inside post because the width is only known after the first layout pass; before
            // that it would be 0 and give a zero height.
            val width = this.banner?.width
            val lp = this.banner?.layoutParams as RelativeLayout.LayoutParams
            if (width != null) {
                // Keeps a 375:140 aspect ratio with integer division, e.g. a 750 px wide banner
                // gets 750*140/375 = 280 px height.
                lp.height = width * 140 / 375
            }
            this.banner?.layoutParams = lp
            // Logs only; the height read here is still the one from before the new layout params
            // are laid out.
            val height = this.banner?.height
            Log.d("banner_height", GlideUtils.px2dip(this@MainFirstNewsFragment.activity, height?.toFloat()!!).toString())

            val lp2 = this.llHoyLayout?.layoutParams as RelativeLayout.LayoutParams
            if (width != null) {
                // Same width scale with 132 instead of 140, e.g. 750 px gives 264 px, so the hot
                // block overlaps the banner bottom by 16 px.
                lp2.topMargin = width * 132 / 375
            }
            this.llHoyLayout?.layoutParams = lp2
        }
        // With position at 0 the hot block is visible.
        if (position == 0) llHoyLayout?.visibility = View.VISIBLE else llHoyLayout?.visibility = View.GONE

    }

    override fun getLayoutId() = R.layout.fragment_main_new


    /**
     * onRefresh only starts requests; the header views initClick needs already exist from
     * onCreate.
     */
    override fun initData() {
        onRefresh()
        initClick()
    }


    /**
     * Hot clicks read hotList, which questHotData fills; slot one opens item 0, slot two item 1,
     * and the more link passes the whole list.
     */
    private fun initClick() {

        // Setting even an empty listener makes the block clickable, so taps on its background are
        // consumed there.
        llHoyLayout?.setOnClickListener {
        }

        hot1Layout?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(activity!!, Bundle())
                return@setOnClickListener
            }
            ToDayHotDetailActivity.start(context!!, hotList?.get(0))
        }

        hot2Layout?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(activity!!, Bundle())
                return@setOnClickListener
            }
            ToDayHotDetailActivity.start(context!!, hotList?.get(1))
        }

        moreLayout?.setOnClickListener {
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(activity!!, Bundle())
                return@setOnClickListener
            }
            TodayHotActivity.start(context!!, hotList)
        }


    }


    /**
     * Pages hold only cover URLs in the same order as the list, so the clicked page index maps
     * straight back to list?.get(it) for its id.
     */
    private fun setBannerData(list: java.util.ArrayList<Banner>?) {
        val imgList = java.util.ArrayList<String?>()
        list?.forEach {
            imgList.add(it.cover)
        }

        banner
                ?.setPages(CBViewHolderCreator<LocalImageHolderView> { LocalImageHolderView() }, imgList)
                ?.setPageIndicator(intArrayOf(R.drawable.selector_point_unselect_bg, R.drawable.selector_point_selected_rectange_bg))
                ?.setOnItemClickListener({
                    if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                        SignInActivity.start(activity!!, Bundle())
                        return@setOnItemClickListener
                    }
                    questBannerDetail(list?.get(it)?.id)
                })
                ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        // Pages slide over 800 ms and turn every 3000 ms; onStart and onStop restart and stop this
        // turning.
        banner?.setScrollDuration(800)
        banner?.startTurning(3000)

    }


    /**
     * id must be non-null. Shows loading, fetches the banner detail and routes by bannerType; a
     * type matching none of the three branches only hides loading.
     */
    private fun questBannerDetail(id: Int?) {
        showLoading()
        NetQuestUtils.instance.api.bannerDetail(id!!)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<BannerDetailBean>() {
                    override fun onSuccess(t: BannerDetailBean?) {
                        hideLoading()
                        if (t != null) {
                            when (t.bannerType) {
                                // Picture banners open ArticleDetailActivity with the detail text
                                // marked as HTML rather than a URL.
                                ConstantsConfig.BANNER_TYPE_PIC -> {
                                    val webBean = BaseWebViewBean()
                                    webBean.title = t.subjectTitle
                                    webBean.url = t.detail
                                    webBean.isHtml = true
                                    ArticleDetailActivity.start(context!!, webBean)
                                }

                                ConstantsConfig.BANNER_TYPE_ARTICLE -> {
                                    NewsDetailActivity.start(context!!, t.subjectId)
                                }


                                ConstantsConfig.BANNER_TYPE_QUESTION -> {
                                    // Columns with subscribe type 1 or 3, zlType 1 and isOpen 0
                                    // send the user to the recharge order for that column.
                                    if ((t.zlSubscribeType == 1 || t.zlSubscribeType == 3) && t.zlType == 1 && t.isOpen == 0) {
                                        RechargeZlOrderActivity.start(context!!, t.zlId!!)
                                        return
                                    }
                                    // Subscribe type 2 of a closed type 1 column requires a stored
                                    // risk evaluation first.
                                    if (t.zlSubscribeType == 2 && t.zlType == 1 && t.isOpen == 0 && SpUtils.getHasEvaluation() != true) {
                                        RiskEvaluationActivity.start(activity!!, Bundle())
                                        return
                                    }
                                    QuestionDetailActivity.start(context!!, t.subjectId!!)
                                }
                            }
                        }


                    }

                    override fun onFailure(code: Int, msg: String) {
                        super.onFailure(code, msg)
                        hideLoading()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        hideLoading()
                    }
                })
    }


    /**
     * Requests only the first 20 hot entries; the header shows at most two and the more link hands
     * all fetched ones to TodayHotActivity.
     */
    private fun questHotData() {
        NetQuestUtils.instance.api.hotList(1, 20)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<NewHotBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<NewHotBean>>?) {
                        hideLoading()
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            // Replaced only on non-empty results, so an empty reply keeps the
                            // previous list for the clicks.
                            hotList = t.records
                            if (t.records?.size == 1) {
                                hot1Layout?.visibility = View.VISIBLE
                                // INVISIBLE rather than GONE keeps the second slot's space so the
                                // more link does not shift.
                                hot2Layout?.visibility = View.INVISIBLE
                                moreLayout?.visibility = View.VISIBLE
                                initHotData(t.records, true)
                            } else {
                                hot1Layout?.visibility = View.VISIBLE
                                hot2Layout?.visibility = View.VISIBLE
                                moreLayout?.visibility = View.VISIBLE
                                initHotData(t.records, false)
                            }
                        } else {
                            // Empty or null records hide both slots and the more link.
                            hot1Layout?.visibility = View.INVISIBLE
                            hot2Layout?.visibility = View.INVISIBLE
                            moreLayout?.visibility = View.INVISIBLE
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        super.onFailure(code, msg)
                        hideLoading()

                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        hideLoading()
                    }
                })
    }

    /**
     * hasSingleData true reads only records[0]; false reads records[0] and records[1], which the
     * caller only passes with at least two items. Both states use the same placeholder for loading
     * and failure, and counts are shown with a fixed label suffix.
     */
    private fun initHotData(records: java.util.ArrayList<NewHotBean>?, hasSingleData: Boolean) {
        if (hasSingleData) {
            GlideUtils.loadPlaceImage(context, records?.get(0)?.cover, headFirst, ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple), ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple))
            firstName?.text = records?.get(0)?.title
            firstNum?.text = "${records?.get(0)?.articleSum}篇文章"
        } else {
            GlideUtils.loadPlaceImage(context, records?.get(0)?.cover, headFirst, ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple), ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple))
            firstName?.text = records?.get(0)?.title
            firstNum?.text = "${records?.get(0)?.articleSum}篇文章"
            GlideUtils.loadPlaceImage(context, records?.get(1)?.cover, headSecond, ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple), ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple))
            secondName?.text = records?.get(1)?.title
            secondNum?.text = "${records?.get(1)?.articleSum}篇文章"
        }


    }


    /**
     * Only bannerPage.records from the index response is used; the failure callbacks are empty
     * overrides and do not call the superclass.
     */
    private fun questBannerData() {
        NetQuestUtils.instance.api.index()
                .compose(RxRequest.handleResult()).doOnSubscribe { mDisposables.add(it) }.subscribe(object : Rx2CommonsSubscriber<HomeBean>() {
                    override fun onSuccess(t: HomeBean?) {
                        hideLoading()
                        if (t != null) {
                            setBannerData(t.bannerPage?.records)
                        }
                    }


                    override fun onFailure(code: Int, msg: String) {
                    }

                    override fun onError(throwable: Throwable) {
                    }
                })
    }


    /**
     * Created in getBaseQuickAdapter; null until then, so calls on it before that are skipped by
     * the safe calls.
     */
    var mAdapter: MainFirstNewsAdapter? = null
    /**
     * 1-based; reset to 1 by onRefresh, raised by load more, and lowered again when a later page
     * errors.
     */
    private var pageNo = 1
    private var pageSize = 10
    /**
     * Holds the last non-empty hot records for the header click handlers.
     */
    private var hotList: java.util.ArrayList<NewHotBean>? = java.util.ArrayList<NewHotBean>()
    /**
     * initHeadView runs before super.onCreate so the header exists before anything later in the
     * lifecycle uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initHeadView()
        super.onCreate(savedInstanceState)
    }

    /**
     * Rotation runs only while the fragment is started, saving work when it is off screen.
     */
    override fun onStart() {
        super.onStart()
        banner?.startTurning(3000)
    }

    override fun onStop() {
        super.onStop()
        banner?.stopTurning()
    }
    /**
     * Delivered on the main thread; only WHAT_REFRESH_MAIN reloads, other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(msg: MessageEvent) {
        if (msg.what == msg.WHAT_REFRESH_MAIN) {
            onRefresh()
        }
    }
    /**
     * Registers on every view creation; onDestroyView unregisters, keeping registration and view
     * lifetime paired.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    /**
     * Showing the fragment again reloads only when the last result was empty or an error.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (!hasData) {
                onRefresh()
            }
        }
    }

    /**
     * The title's left button opens search with the article search position.
     */
    override fun initView() {
        super.initView()
        view!!.findViewById<CommonTileView>(R.id.title_view)?.setLeftClick(View.OnClickListener {
            SearchActivity.start(context!!, ConstantsConfig.SEARCH_ARTICAL_POSITION)
        })
    }

    /**
     * showLoading is called once for three requests; whichever success or failure arrives first
     * calls hideLoading.
     */
    override fun onRefresh() {
        pageNo = 1
        showLoading()
        initMyData()
        questHotData()
        questBannerData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {


    }

    /**
     * Fetches the next page; a failed page is rolled back in initMyData.onError so the same number
     * is retried.
     */
    override fun onLoadMoreRequested() {
        pageNo += 1
        initMyData()
    }


    /**
     * Page 1 replaces the list and switches between data and empty views; later pages append or
     * end load more without touching those views.
     */
    private fun initMyData() {

        NetQuestUtils.instance.api.discovery(pageNo, pageSize, "")
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showDataLayout()
                                // Attaches the adapter to the list on each first page load.
                                view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                                OrderGotoHelper.setMainFirstType(t.records!!)
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            } else {
                                // An empty first page also ends load more, so no further page is
                                // requested.
                                showEmpty()
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                for (i in 0 until t.records!!.size) {
                                    // Later pages map the server type string to a layout type
                                    // here; a type not listed keeps its default typeLayout.
                                    when (t.records!![i].type) {
                                        "zlArticle" -> t.records!![i].typeLayout = MainNewBean.TYPE_NEWS
                                        "zlTrend" -> t.records!![i].typeLayout = MainNewBean.TYPE_FAST_READ
                                        "zlQa" -> t.records!![i].typeLayout = MainNewBean.TYPE_QUESTION

                                    }
                                }
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            } else {
                                mAdapter?.loadMoreComplete()
                                // An empty later page marks the end of data.
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        super.onFailure(code, msg)
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        hideLoading()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        hideLoading()
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // On a later page the number is rolled back, e.g. page 3 failing returns
                        // pageNo to 2 so the next load more asks for 3 again; only a failing first
                        // page shows the error view.
                        if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                        showError()
                    }
                })
    }

    /**
     * Builds a fresh adapter each call. A View can have only one parent, so the header is removed
     * from any previous one before addHeaderView, or adding it would throw.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {

        mAdapter = MainFirstNewsAdapter(ArrayList<MainNewBean>(), false)
        if (headView?.parent != null) {
            (headView?.parent as ViewGroup).removeView(headView)
        }
        mAdapter?.addHeaderView(headView)
        mAdapter?.setMyItemClickListener(object : MainFirstNewsAdapter.MyItemClickListener {
            override fun itemDeleteClick(position: Int) {
            }

            // Positions include the header, so data is read at position - 1, e.g. the first row at
            // adapter position 1 reads data[0].
            override fun itemContentClick(position: Int) {
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(activity!!, Bundle())
                    return
                }

                // Locked type 1 or 3 columns: non-news items go to the recharge order, news items
                // open NewsDetailActivity.
                if ((mAdapter?.data?.get(position - 1)?.zlSubscribeType == 1 || mAdapter?.data?.get(position - 1)?.zlSubscribeType == 3) && mAdapter?.data?.get(position - 1)?.zlType == 1 && mAdapter?.data?.get(position - 1)?.isOpen == 0) {
                    if (mAdapter?.data?.get(position - 1)?.typeLayout != MainNewBean.TYPE_NEWS) {
                        RechargeZlOrderActivity.start(this@MainFirstNewsFragment.context!!, mAdapter?.data?.get(position - 1)?.zlId!!)
                        return
                    } else {
                        if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.data?.get(position - 1)?.zlType == 1 && mAdapter?.data?.get(position - 1)?.isOpen == 0 && SpUtils.getHasEvaluation() != true) {
                            RiskEvaluationActivity.start(activity!!, Bundle())
                            return
                        }
                        NewsDetailActivity.start(this@MainFirstNewsFragment.context!!, mAdapter?.data?.get(position - 1)?.subjectId)
                        return
                    }
                }
                // Locked subscribe type 2 items need a stored risk evaluation before opening.
                if (mAdapter?.data?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.data?.get(position - 1)?.zlType == 1 && mAdapter?.data?.get(position - 1)?.isOpen == 0 && SpUtils.getHasEvaluation() != true) {
                    RiskEvaluationActivity.start(activity!!, Bundle())
                    return
                }

                // Dispatches by the layout type the rows carry; an unmatched type does nothing.
                when (mAdapter?.data?.get(position - 1)?.typeLayout) {
                    MainNewBean.TYPE_NEWS -> {
                        NewsDetailActivity.start(context!!, mAdapter?.data?.get(position - 1)?.subjectId)
                    }
                    MainNewBean.TYPE_FAST_READ -> DynamicDetailActivity.start(activity!!, mAdapter?.data?.get(position - 1)?.subjectId!!, mAdapter?.data?.get(position - 1)?.zlId)
                    MainNewBean.TYPE_QUESTION -> QuestionDetailActivity.start(activity!!, mAdapter?.data?.get(position - 1)?.subjectId!!)


                }

            }

            // The column header in a row opens the special column detail by zlId, without the
            // session check.
            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(activity!!, mAdapter?.data?.get(position - 1)?.zlId!!)
            }

        })
        return mAdapter
    }


    /**
     * Hides loading before the finishing check, so the spinner clears even when the views are left
     * untouched.
     */
    override fun showEmpty() {
        hideLoading()
        if (activity != null && activity!!.isFinishing) return
        hasData = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.GONE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.VISIBLE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.setContentText("当前选择暂无数据")
    }

    override fun showDataLayout() {
        hideLoading()
        if (activity != null && activity!!.isFinishing) return
        hasData = true
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.VISIBLE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.GONE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.GONE
    }

    /**
     * Same switching as showEmpty; the error view's button restarts the whole load through
     * onRefresh.
     */
    override fun showError() {
        hideLoading()
        if (activity != null && activity!!.isFinishing) return
        hasData = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.VISIBLE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.setBtnClickListener(View.OnClickListener {
            onRefresh()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Banner page holder: createView makes one center-cropped ImageView per page and UpdateUI
     * loads the page's URL into it, with the same placeholder for loading and failure.
     */
    inner class LocalImageHolderView : Holder<String> {
        private var imageView: ImageView? = null
        override fun createView(context: Context?): View {
            imageView = ImageView(context)
            imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            return imageView!!
        }

        override fun UpdateUI(context: Context?, position: Int, data: String?) {
            GlideUtils.loadPlaceImage(context!!, data, imageView, ContextCompat.getDrawable(context, R.mipmap.icon_banner_simple), ContextCompat.getDrawable(context, R.mipmap.icon_banner_simple))
        }

    }


}
