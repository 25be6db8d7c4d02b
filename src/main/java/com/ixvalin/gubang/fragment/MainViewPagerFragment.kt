/*
 * A pager page that shows an auto-turning image banner and, on page 0 only, a "today hot" block in
 * a list header, above a paged article list for one classification. newInstance stores a position
 * and a HomeBean in the arguments. onCreateView reads them back and builds the header before
 * calling the base implementation, so the header already exists when getBaseQuickAdapter attaches
 * it. initData loads the first list page. Refresh reloads the list, the hot block and the banners;
 * load-more fetches the next page, and each request's disposable is added to mDisposables.
 */
package com.ixvalin.gubang.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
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
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.ArticleDetailActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.home.ToDayHotDetailActivity
import com.ixvalin.gubang.activity.home.TodayHotActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainNewRecentlyAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.BannerDetailBean
import com.ixvalin.gubang.bean.BaseWebViewBean
import com.ixvalin.gubang.bean.home.Banner
import com.ixvalin.gubang.bean.home.HomeBean
import com.ixvalin.gubang.bean.home.NewHotBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticle
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

class MainViewPagerFragment : BasePagerFragment() {

    /**
     * Read from the arguments and null when there are none. Value 0 enables the hot block, and the
     * value is also the index into bean's zlArticleClassifyPage records that picks the
     * classification to list.
     */
    private var position: Int? = 0
    /**
     * Supplies the banner records shown at first and the classification record whose id initMyData
     * requests.
     */
    private var bean: HomeBean? = null

    /**
     * Inflated with no parent, so it stays detached until getBaseQuickAdapter adds it to the
     * adapter as a header.
     */
    private var headView: View? = null
    private var banner: ConvenientBanner<String>? = null
    private var llHoyLayout: LinearLayout? = null
    private var adapter: MainNewRecentlyAdapter? = null

    private var todayHotBtn: RelativeLayout? = null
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
     * Starts empty and is replaced only by a non-empty hot response. The two hot slots read
     * indices 0 and 1, and the "more" entry passes the whole list.
     */
    private var hotList: ArrayList<NewHotBean>? = ArrayList()
    /**
     * One-based page of the article list. Load-more increments it, refresh resets it to 1, and an
     * onError on a page above 1 steps it back.
     */
    private var pageNo = 1
    private var pageSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs first because initHeadView reads position and bean.
        initReceive()
        initHeadView()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun initHeadView() {
        headView = LayoutInflater.from(context).inflate(R.layout.main_recently_head, null)
        banner = headView?.findViewById(R.id.banner)
        llHoyLayout = headView?.findViewById(R.id.ll_hot_layout)
        todayHotBtn = headView?.findViewById(R.id.rl_today_hot)
        hot1Layout = headView?.findViewById(R.id.rl_hot1)
        hot2Layout = headView?.findViewById(R.id.rl_hot2)
        moreLayout = headView?.findViewById(R.id.rl_more)

        headFirst = headView?.findViewById(R.id.img_hot_first)
        firstName = headView?.findViewById(R.id.tv_first_name)
        firstNum = headView?.findViewById(R.id.tv_first_num)
        headSecond = headView?.findViewById(R.id.img_hot_second)
        secondName = headView?.findViewById(R.id.tv_second_name)
        secondNum = headView?.findViewById(R.id.tv_second_num)
        // Only page 0 fetches and shows the hot block. Other pages use GONE so the block takes no
        // header space.
        if (position != null && position == 0) {
            llHoyLayout?.visibility = View.VISIBLE
            questHotData()
        } else {
            llHoyLayout?.visibility = View.GONE
        }
        // The first banner pages come from the bean passed in, with no request; onRefresh later
        // replaces them through questBannerData.
        val banners = bean?.bannerPage?.records
        setBannerData(banners)
    }

    /**
     * Covers are added in the same order as the records, so a banner page index is also an index
     * into banners. A null list gives a banner with no pages.
     */
    private fun setBannerData(banners: java.util.ArrayList<Banner>?) {
        val bannerList = java.util.ArrayList<String>()
        banners?.let {
            for (banner in it) {
                // A null cover is still added, so every record keeps its own page and page indices
                // stay equal to record indices.
                bannerList.add(banner.cover ?: "")
            }
        }
        banner?.setPages(object : CBViewHolderCreator<LocalImageHolderView> {
            override fun createHolder(): LocalImageHolderView {
                return LocalImageHolderView()
            }
        }, bannerList)
                ?.setPageIndicator(intArrayOf(R.drawable.selector_point_unselect_bg, R.drawable.selector_point_selected_rectange_bg))
                ?.setOnItemClickListener(object : OnItemClickListener {
                    // Looks the id up in the records these pages were built from, by page index.
                    override fun onItemClick(position: Int) {
                        val bannerId = banners?.get(position)?.id
                        questBannerDetail(bannerId)
                    }
                })
                ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        // Each page change animates over 800 and the banner auto-turns every 3000. onStart
        // restarts the turning and onStop stops it.
        banner?.setScrollDuration(800)
        banner?.startTurning(3000)
    }

    /**
     * Fetches the banner detail and opens a screen by bannerType: picture opens
     * ArticleDetailActivity, question opens QuestionDetailActivity, and article opens
     * NewsDetailActivity. Any other type only hides the loading indicator. The id must not be
     * null, because of the !!.
     */
    private fun questBannerDetail(bannerId: Int?) {
        showLoading()
        NetQuestUtils.instance.api.bannerDetail(bannerId!!)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<BannerDetailBean>() {
                    override fun onSuccess(t: BannerDetailBean?) {
                        hideLoading()
                        t?.let {
                            val bannerType = it.bannerType
                            if (bannerType != null && bannerType == ConstantsConfig.BANNER_TYPE_PIC) {
                                // The detail text goes into the url field with isHtml set, so the
                                // web view screen gets it as HTML content under subjectTitle.
                                val webViewBean = BaseWebViewBean()
                                webViewBean.title = t.subjectTitle
                                webViewBean.url = t.detail
                                webViewBean.isHtml = true
                                ArticleDetailActivity.start(context!!, webViewBean)
                            } else {
                                if (bannerType != null && bannerType == ConstantsConfig.BANNER_TYPE_QUESTION) {
                                    QuestionDetailActivity.start(context!!, t.subjectId!!)
                                } else {
                                    if (bannerType != null && bannerType == ConstantsConfig.BANNER_TYPE_ARTICLE) {
                                        NewsDetailActivity.start(context!!, t.subjectId)
                                    }
                                }
                            }
                        }
                    }

                    // Both failure paths run the base handling and then hide the indicator that
                    // showLoading started.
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
     * Makes a new adapter on each call. The header is first detached from any earlier parent,
     * because Android refuses to add a view that already has a parent.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = MainNewRecentlyAdapter(false)
        if (headView?.parent != null) {
            (headView?.parent as ViewGroup).removeView(headView)
        }
        adapter?.addHeaderView(headView)

        adapter?.setMyItemClickListener(object : MainNewRecentlyAdapter.MyItemClickListener {
            override fun itemContentClick(position: Int) {
                // The header occupies adapter position 0, so data indices are one less. For
                // example, a click at position 3 opens data[2].
                NewsDetailActivity.start(context!!, adapter?.data?.get(position - 1)?.id)
            }

            override fun itemDeleteClick(position: Int) {
            }

            // Opens the column screen for the clicked item's zlId. That id must not be null.
            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(activity!!, adapter?.data?.get(position - 1)?.zlId!!)
            }

        })
        return adapter
    }

    /**
     * Starts the first list request and then wires the hot-block clicks.
     */
    override fun initData() {
        initMyData()
        initClick()
    }

    private fun initClick() {
        llHoyLayout?.setOnClickListener { }
        hot1Layout?.setOnClickListener {
            // Slot 1 and slot 2 map to hotList[0] and hotList[1], the same records that
            // initHotData drew into them.
            ToDayHotDetailActivity.start(context!!, hotList?.get(0))
        }
        hot2Layout?.setOnClickListener {
            ToDayHotDetailActivity.start(context!!, hotList?.get(1))
        }

        moreLayout?.setOnClickListener {
            TodayHotActivity.start(context!!, hotList)
        }
    }

    /**
     * Requests page pageNo, pageSize items, for the classification at index position. The bean,
     * its records and that record's id must all be present, or the !! throws. Page 1 replaces the
     * data and later pages append to it.
     */
    private fun initMyData() {
        NetQuestUtils.instance.api.articleClassify(pageNo, pageSize, bean?.zlArticleClassifyPage?.records?.get(position!!)?.id!!)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<zlArticle>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<zlArticle>>?) {
                        // Ends the pull-to-refresh spinner whatever the result.
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showDataLayout()
                                // The adapter is bound to the RecyclerView only once the first
                                // page has data, and then the list replaces the current data.
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
                                adapter?.setNewData(t.records)
                                adapter?.loadMoreComplete()
                            } else {
                                // An empty first page shows the empty state and calls loadMoreEnd,
                                // so no further pages are requested.
                                showEmpty()
                                adapter?.loadMoreComplete()
                                adapter?.loadMoreEnd()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                adapter?.addData(t.records!!)
                                adapter?.loadMoreComplete()
                            } else {
                                // An empty later page marks the list finished while keeping the
                                // rows already loaded.
                                adapter?.loadMoreComplete()
                                adapter?.loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Restores the page number so a retry asks for the same page. For example,
                        // a failed load of page 3 sets pageNo back to 2, and loadMoreFail lets the
                        // next load-more request page 3 again.
                        if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                    }

                })
    }

    private fun initReceive() {
        // With no arguments, both position and bean end up null.
        val bundle = arguments
        position = bundle?.getInt(EXTRA_POSITION)
        bean = bundle?.getSerializable(EXTRA_HOMEBEAN) as HomeBean?
    }

    /**
     * Always fetches the first 20 hot entries, independent of the article list's pageNo.
     */
    private fun questHotData() {
        NetQuestUtils.instance.api.hotList(1, 20)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<NewHotBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<NewHotBean>>?) {
                        hideLoading()
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            hotList = t.records
                            // One record leaves slot 2 INVISIBLE, so it keeps its space. Two or
                            // more records fill both slots, and only the first two are drawn. An
                            // empty or null response hides both slots and "more".
                            if (t.records?.size == 1) {
                                hot1Layout?.visibility = View.VISIBLE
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
                            hot1Layout?.visibility = View.INVISIBLE
                            hot2Layout?.visibility = View.INVISIBLE
                            moreLayout?.visibility = View.INVISIBLE
                        }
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
     * Draws records[0] into the first slot and, when hasSingleData is false, records[1] into the
     * second. Each slot gets a cover image with the sample head drawable for both drawable
     * arguments, the title, and articleSum followed by a fixed suffix.
     */
    private fun initHotData(records: ArrayList<NewHotBean>?, hasSingleData: Boolean) {
        if (hasSingleData) {
            GlideUtils.loadPlaceImage(context, records?.get(0)?.cover,
                    headFirst,
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple),
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple))
            firstName?.text = records?.get(0)?.title
            // A null articleSum becomes the text "null" before the suffix, because toString is
            // called on the nullable value.
            firstNum?.text = records?.get(0)?.articleSum.toString() + "篇文章"
        } else {
            GlideUtils.loadPlaceImage(context, records?.get(0)?.cover,
                    headFirst,
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple),
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple))
            firstName?.text = records?.get(0)?.title
            firstNum?.text = records?.get(0)?.articleSum.toString() + "篇文章"

            GlideUtils.loadPlaceImage(context, records?.get(1)?.cover,
                    headSecond,
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple),
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple))
            secondName?.text = records?.get(1)?.title
            secondNum?.text = records?.get(1)?.articleSum.toString() + "篇文章"
        }
    }

    /**
     * Refreshes everything the page shows: list page 1, the hot block (again only for position 0)
     * and the banner pages.
     */
    override fun onRefresh() {
        pageNo = 1
        initMyData()
        if (position != null && position == 0) {
            llHoyLayout?.visibility = View.VISIBLE
            questHotData()
        } else {
            llHoyLayout?.visibility = View.GONE
        }
        questBannerData()
    }

    /**
     * Fetches the home data again and rebuilds the banner from its banner records. Failures and
     * errors are ignored without calling the base handlers, so the current banner pages stay in
     * place.
     */
    private fun questBannerData() {
        NetQuestUtils.instance.api.index()
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<HomeBean>() {
                    override fun onSuccess(t: HomeBean?) {
                        hideLoading()
                        t?.let {
                            setBannerData(t.bannerPage?.records)
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Row taps are handled by the adapter's own listener in getBaseQuickAdapter, not here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onLoadMoreRequested() {
        // Requests the next page, and initMyData appends it.
        pageNo += 1
        initMyData()
    }

    override fun onStart() {
        super.onStart()
        // Turning runs only while the fragment is started.
        banner?.startTurning(3000)
    }

    override fun onStop() {
        super.onStop()
        banner?.stopTurning()
    }

    /**
     * Renders one banner page: createView makes an ImageView scaled with FIT_XY, and UpdateUI
     * loads that page's cover string into it through GlideUtils. The banner sample drawable is
     * passed for both drawable arguments.
     */
    inner class LocalImageHolderView : Holder<String> {
        private var imageView: ImageView? = null

        override fun createView(context: Context?): View {
            imageView = ImageView(context)
            imageView?.scaleType = ImageView.ScaleType.FIT_XY
            return imageView!!
        }

        override fun UpdateUI(context: Context?, position: Int, data: String?) {
            GlideUtils.loadPlaceImageSizekipMemoryCache(context!!, data, imageView,
                    ContextCompat.getDrawable(context, R.mipmap.icon_banner_simple),
                    ContextCompat.getDrawable(context, R.mipmap.icon_banner_simple))
        }
    }

    companion object {
        /**
         * Puts position and bean into the arguments under the keys below, where initReceive reads
         * them. The bean goes in through putSerializable.
         */
        fun newInstance(position: Int, bean: HomeBean?): MainViewPagerFragment {
            val fragment = MainViewPagerFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            bundle.putSerializable(EXTRA_HOMEBEAN, bean)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Argument keys shared by newInstance and initReceive.
         */
        val EXTRA_POSITION = "extra_position"
        val EXTRA_HOMEBEAN = "extra_home_bean"
    }
}
