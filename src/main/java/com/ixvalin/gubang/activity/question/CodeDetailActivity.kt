/*
 * Shows one stock's detail screen: a header with quote figures, a four-tab chart pager and a
 * watchlist button, above a paged list of related column content. initHead builds the header
 * before the base class setup, and getBaseQuickAdapter attaches it as the list adapter's header.
 * loadData reads the stock code from the intent, requests the quote details and loads the first
 * list page. The detail response fills the header text and button, then builds one CodeFragment
 * per chart URL and binds a tab indicator to the pager. pageNo is shared by onRefresh,
 * onLoadMoreRequested and initMyData; watchlist changes post a refresh event and reload the
 * details.
 */
package com.ixvalin.gubang.activity.question

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.adapter.viewpager.CommenViewPagerAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.CodeReceiveBean
import com.ixvalin.gubang.bean.DataBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.fragment.question.CodeFragment
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

import org.greenrobot.eventbus.EventBus

/**
 * The activity keeps no quote model of its own; each detail response is written straight into the
 * header views by setData.
 */
class CodeDetailActivity : BasePagerActivity() {

    /**
     * 指数的具体信息
     */
    private var headView: View? = null
    /**
     * Pager holding one CodeFragment per chart URL, in the order of titles.
     */
    private var mViewPager: ViewPager? = null
    private var indicator: MagicIndicator? = null
    private var codeName: TextView? = null
    private var tvTime: TextView? = null
    /**
     * tvNum1 shows the current price, tvNum2 the change amount and tvNum3 the change percentage;
     * setData colours all three green for a falling quote and red otherwise.
     */
    private var tvNum1: TextView? = null
    private var tvNum2: TextView? = null
    private var tvNum3: TextView? = null

    private var tvNow: TextView? = null
    private var tvYest: TextView? = null
    private var tvHigh: TextView? = null
    private var tvLow: TextView? = null

    private var tvEndNum: TextView? = null
    private var tvEndPoint: TextView? = null
    private var tvPlay: TextView? = null

    /**
     * The add/remove watchlist button; setData sets its look and its click handler on every detail
     * response.
     */
    private var order: TextView? = null


    /**
     * 股票代码
     */
    private var code: String? = ""
    /**
     * Tab labels for the minute, day, week and month charts. The indicator takes its tab count
     * from this array, so it has to match the four entries questDetailData puts in picList.
     */
    val titles = arrayOf("分时", "日K", "周K", "月K")

    companion object {
        // initReceive reads the code back in loadData, and questDetailData asserts it is non-null,
        // so callers must pass a real stock code.
        fun start(context: Context, code: String) {
            val intent = Intent(context, CodeDetailActivity::class.java)
            intent.putExtra(EXTRA_CODE, code)
            context.startActivity(intent)
        }

        val EXTRA_CODE = "extra_code"
    }

    /**
     * initHead runs before super.onCreate so the header views already exist when the base class
     * setup runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initHead()
        super.onCreate(savedInstanceState)

    }


    /**
     * Inflates with a null parent, so headView stays detached until getBaseQuickAdapter adds it as
     * the adapter header.
     */
    private fun initHead() {
        headView = LayoutInflater.from(this).inflate(R.layout.activity_code_detail, null)
        mViewPager = headView?.findViewById<ViewPager>(R.id.vp_code_item)
        indicator = headView?.findViewById<MagicIndicator>(R.id.indicator)
        codeName = headView?.findViewById<TextView>(R.id.code_name)
        tvTime = headView?.findViewById<TextView>(R.id.code_time)
        tvNum1 = headView?.findViewById<TextView>(R.id.tv_num1)
        tvNum2 = headView?.findViewById<TextView>(R.id.tv_num2)
        tvNum3 = headView?.findViewById<TextView>(R.id.tv_num3)
        tvNow = headView?.findViewById<TextView>(R.id.tv_now)
        tvYest = headView?.findViewById<TextView>(R.id.tv_yesterday)
        tvHigh = headView?.findViewById<TextView>(R.id.tv_high)
        tvLow = headView?.findViewById<TextView>(R.id.tv_low)

        tvEndNum = headView?.findViewById<TextView>(R.id.tv_end_num)
        tvEndPoint = headView?.findViewById<TextView>(R.id.tv_end_point)
        tvPlay = headView?.findViewById<TextView>(R.id.tv_play)
        order = headView?.findViewById<TextView>(R.id.order)
    }


    var mAdapter: MainFirstNewsAdapter? = null

    /**
     * Builds a new adapter on every call. headView is detached from any earlier parent first,
     * because Android refuses to add a view that already has a parent, so addHeaderView would fail
     * on a second call.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = MainFirstNewsAdapter(ArrayList(), false)
        mAdapter?.setshowVip(true)
        headView?.parent?.apply {
            (this as ViewGroup).removeView(headView)
        }
        mAdapter?.addHeaderView(headView)
        mAdapter?.setMyItemClickListener(object : MainFirstNewsAdapter.MyItemClickListener {
            override fun itemDeleteClick(position: Int) {

            }

            // Adapter positions count the header as position 0, so every data lookup uses position
            // - 1; a tap at position 1 opens the first record. Users who are not logged in are
            // sent to sign-in and nothing else happens.
            override fun itemContentClick(position: Int) {
                //未登陆的状态需要先登录
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@CodeDetailActivity, Bundle())
                } else {
                    // Locked items (isOpen 0, zlType 1) with subscribe type 1 or 3 take this
                    // branch. Articles open their detail page, and any other layout goes to the
                    // order page for the item's zlId; both paths return early.
                    if ((mAdapter?.getData()?.get(position - 1)?.zlSubscribeType == 1 || mAdapter?.getData()?.get(position - 1)?.zlSubscribeType == 3) && mAdapter?.getData()?.get(position - 1)?.zlType == 1 && mAdapter?.getData()?.get(position - 1)?.isOpen == 0) {
                        if (mAdapter?.getData()?.get(position - 1)?.typeLayout == MainNewBean.TYPE_NEWS) {
                            //跳转前判断未评测的先评测
                            if (mAdapter?.getData()?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.getData()?.get(position - 1)?.zlType == 1 && mAdapter?.getData()?.get(position - 1)?.isOpen == 0) {
                                if (SpUtils.getHasEvaluation() != true) {//未评测
                                    RiskEvaluationActivity.start(this@CodeDetailActivity, Bundle())
                                    return
                                }
                            }
                            val subjectId: Int? = mAdapter?.data?.get(position - 1)?.subjectId
                            NewsDetailActivity.start(this@CodeDetailActivity, subjectId)
                            return
                        } else {
                            RechargeZlOrderActivity.start(this@CodeDetailActivity, mAdapter?.data?.get(position - 1)?.zlId!!)
                            return
                        }
                    }
                    // Locked type-2 items need a completed risk evaluation first. A null result
                    // from getHasEvaluation counts as not evaluated because of the != true test.
                    if (mAdapter?.getData()?.get(position - 1)?.zlSubscribeType == 2 && mAdapter?.getData()?.get(position - 1)?.zlType == 1 && mAdapter?.getData()?.get(position - 1)?.isOpen == 0) {
                        if (SpUtils.getHasEvaluation() != true) {//未评测
                            RiskEvaluationActivity.start(this@CodeDetailActivity, Bundle())
                            return
                        }
                    }
                    // Routing uses the typeLayout that initMyData assigned from the record's type
                    // string. A layoutType matching none of the three constants opens nothing.
                    val layoutType = mAdapter?.data?.get(position - 1)?.typeLayout
                    val subjectId: Int? = mAdapter?.data?.get(position - 1)?.subjectId
                    if (layoutType == MainNewBean.TYPE_NEWS) {
                        NewsDetailActivity.start(this@CodeDetailActivity, subjectId)
                    } else if (layoutType == MainNewBean.TYPE_FAST_READ) {
                        DynamicDetailActivity.start(this@CodeDetailActivity, subjectId!!, mAdapter?.data?.get(position - 1)?.zlId)
                    } else if (layoutType == MainNewBean.TYPE_QUESTION) {
                        QuestionDetailActivity.start(this@CodeDetailActivity, subjectId!!)
                    }
                }
            }

            // Opens the column page for the tapped item's zlId, using the same position - 1 header
            // offset.
            override fun setZlHeandClick(position: Int) {
                //跳转到会选详情
                SpecialColumnNewDetailActivity.start(this@CodeDetailActivity, mAdapter?.data?.get(position - 1)?.zlId!!)
            }
        })
        return mAdapter
    }

    /**
     * initReceive must run before questDetailData and onRefresh, because both read code; reversing
     * the order would send a null or empty code.
     */
    override fun loadData() {
        super.loadData()
        initReceive()
        questDetailData()
        mTitleView?.setTitle("股票详情")
        onRefresh()
    }

    /**
     * 初始化网络请求所需参数
     */
    private var pageNo = 1
    private var pageSize = 20

    /**
     * Requests page pageNo of stock-related content. Page 1 replaces the adapter data and re-sets
     * the RecyclerView adapter, while later pages append. pageNo is read in onSuccess when the
     * response arrives, so the page-1 or append branch follows its value at that moment, not at
     * request time.
     */
    private fun initMyData() {
        val api = NetQuestUtils.getInstance().api
        api.stockContent(pageNo, pageSize, code ?: "")
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                        // The refresh spinner is stopped in all three callbacks, so a
                        // pull-to-refresh never stays spinning.
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showPageDataLayout()
                                val rvList: RecyclerView? = findViewById<RecyclerView>(R.id.rv_list)
                                rvList?.adapter = mAdapter
                                // Converts the server's type strings into the adapter's layout
                                // constants, which drive both the row layout and the routing in
                                // itemContentClick. Records with any other type keep their
                                // existing typeLayout.
                                t.records!!.indices.forEach {
                                    val bean = t.records!![it]
                                    when (bean.type) {
                                        "zlArticle" -> t.records!![it].typeLayout = MainNewBean.TYPE_NEWS //zlArticle文章
                                        "zlTrend" -> t.records!![it].typeLayout = MainNewBean.TYPE_FAST_READ //zlTrend快讯
                                        "zlQa" -> t.records!![it].typeLayout = MainNewBean.TYPE_QUESTION //zlQa专栏问答
                                    }
                                }
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            } else {
                                // An empty first page still shows the list, with no rows, and ends
                                // load-more so no further page is requested.
                                showPageDataLayout()
                                val rvList: RecyclerView? = findViewById<RecyclerView>(R.id.rv_list)
                                rvList?.adapter = mAdapter
                                mAdapter?.setNewData(ArrayList())
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }

                        } else {
                            // For later pages an empty or null result marks the end of paging, and
                            // non-empty records get the same type mapping before being appended.
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                t.records!!.indices.forEach {
                                    val bean = t.records!![it]
                                    when (bean.type) {
                                        "zlArticle" -> t.records!![it].typeLayout = MainNewBean.TYPE_NEWS //zlArticle文章
                                        "zlTrend" -> t.records!![it].typeLayout = MainNewBean.TYPE_FAST_READ //zlTrend快讯
                                        "zlQa" -> t.records!![it].typeLayout = MainNewBean.TYPE_QUESTION //zlQa专栏问答
                                    }
                                }
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            } else {
                                // on the last page
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    // A server-side failure shows the empty page state whichever page was being
                    // loaded, while a thrown error (onError below) shows the error state.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                        showPageEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                        showPageError()
                    }
                })
    }

    /**
     * 下拉刷新，重新加载第一页
     */

    override fun onRefresh() {
        pageNo = 1
        initMyData()
    }

    /**
     * After the first page this makes pageNo 2 and requests page 2 with pageSize 20.
     */
    override fun onLoadMoreRequested() {
        pageNo += 1
        initMyData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }


    /**
     * Reads the code that start placed under EXTRA_CODE; it stays null if the intent lacks the
     * extra.
     */
    private fun initReceive() {
        code = intent.getStringExtra(EXTRA_CODE)
    }


    /**
     * 网络获取数据
     */
    private fun questDetailData() {
        // Only onSuccess is overridden, so request failures get just the base subscriber's
        // handling and leave the header as it was. A null response or empty result list shows the
        // empty state; otherwise only the first result entry is used.
        val api = NetQuestUtils.getInstance().api
        api.codeDetail(code!!).compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<CodeReceiveBean>() {
                    override fun onSuccess(t: CodeReceiveBean?) {
                        if (t == null || ListUtils.isEmpty(t.result)) {
                            showEmpty()
                        } else {
                            showDataLayout()
                            setData(t.result?.get(0)?.data, t.follow)
                            // questDetailData runs again after every watchlist change, so the list
                            // must be cleared; otherwise it would grow to eight URLs and the
                            // fragments would no longer line up with the four titles.
                            picList.clear()
                            // Each chart slot always gets an entry, with an empty string for a
                            // missing URL, so index i matches titles[i]. For example, with only
                            // the day URL missing, picList is [min, "", week, month] and the "日K"
                            // tab gets "".
                            if (TextUtils.isEmpty(t.result?.get(0)?.gopicture?.minurl)) {
                                picList.add("")
                            } else {
                                picList.add(t.result!![0].gopicture?.minurl!!)
                            }

                            if (TextUtils.isEmpty(t.result?.get(0)?.gopicture?.dayurl)) {
                                picList.add("")
                            } else {
                                picList.add(t.result!![0].gopicture?.dayurl!!)
                            }

                            if (TextUtils.isEmpty(t.result?.get(0)?.gopicture?.weekurl)) {
                                picList.add("")
                            } else {
                                picList.add(t.result!![0].gopicture?.weekurl!!)
                            }

                            if (TextUtils.isEmpty(t.result?.get(0)?.gopicture?.monthurl)) {
                                picList.add("")
                            } else {
                                picList.add(t.result!![0].gopicture?.monthurl!!)
                            }
                            initFragment(picList)
                        }

                    }
                })
    }

    /**
     * Both colour and sign follow the server strings. A value containing "-" is shown green with
     * its sign kept, and any other value is shown red with a "+" added; for example, increase
     * "-1.2" gives green text and "1.2" gives red text with a leading "+".
     */
    @SuppressLint("SetTextI18n")
    private fun setData(bean: DataBean?, follow: Int) {
        codeName?.text = "${bean?.name} ${bean?.gid}"
        // The time label is the device clock when the response is shown, not a quote timestamp
        // from the server.
        tvTime?.text = DateUtils.getDateString(System.currentTimeMillis(), "HH:mm") + "更新"

        // The price colour depends on increPer, not on the price itself, and the "-" is stripped
        // from nowPri before formatting, so the price never shows a minus sign.
        if (bean?.increPer?.contains("-") == true) {
            tvNum1?.text = StringUtils.getDouble2Point(StringUtils.replaceLab(bean.nowPri, "-"))
            tvNum1?.setTextColor(ContextCompat.getColor(this, R.color.c_04BB52))
        } else {
            tvNum1?.text = StringUtils.getDouble2Point(bean?.nowPri)
            tvNum1?.setTextColor(ContextCompat.getColor(this, R.color.c_E30117))
        }

        //涨数
        if (bean?.increase?.contains("-") == true) {
            tvNum2?.text = StringUtils.getDouble2Point(bean.increase).toString()
            tvNum2?.setTextColor(ContextCompat.getColor(this, R.color.c_04BB52))
        } else {
            tvNum2?.text = "+${StringUtils.getDouble2Point(bean?.increase).toString()}"
            tvNum2?.setTextColor(ContextCompat.getColor(this, R.color.c_E30117))
        }

        //涨点
        if (bean?.increPer?.contains("-") == true) {
            tvNum3?.text = "${StringUtils.getDouble2Point(bean.increPer)}%"
            tvNum3?.setTextColor(ContextCompat.getColor(this, R.color.c_04BB52))
        } else {
            tvNum3?.text = "+${StringUtils.getDouble2Point(bean?.increPer).toString()}%"
            tvNum3?.setTextColor(ContextCompat.getColor(this, R.color.c_E30117))
        }

        tvNow?.text = StringUtils.getDouble2Point(bean?.todayStartPri)
        tvYest?.text = StringUtils.getDouble2Point(bean?.yestodEndPri)
        tvHigh?.text = StringUtils.getDouble2Point(bean?.todayMax)
        tvLow?.text = StringUtils.getDouble2Point(bean?.todayMin)
        tvEndNum?.text = bean?.traNumber
        tvPlay?.text = "${StringUtils.getDouble2Point(bean?.competitivePri)}%"

        //设置右侧按钮的状态
        if (follow == 0) {
            val drawableLeft = resources.getDrawable(R.mipmap.icon_self_add)
            order?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            order?.text = "加自选"
            order?.background = ContextCompat.getDrawable(this, R.drawable.shape_2_red_bg)
            order?.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            val drawableLeft = resources.getDrawable(R.mipmap.icon_delete_self)
            order?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
            order?.text = "删自选"
            order?.background = ContextCompat.getDrawable(this, R.drawable.shape_2_stroke_red_bg)
            order?.setTextColor(ContextCompat.getColor(this, R.color.c_E90708))
        }
        // The listener captures this call's follow value and is replaced on each setData call. The
        // refresh event is posted right away on click, before the add or delete request finishes,
        // and posted again by that request's onSuccess.
        order?.setOnClickListener {
            if (follow == 1) {
                questDeleteData(code!!)
            } else {
                questAddData(code!!)
            }
            val msg = MessageEvent()
            msg.what = msg.WHAT_REFRESH_SELF
            EventBus.getDefault().post(msg)
        }
    }

    /**
     * Each CodeFragment receives its own URL, its index and the whole list. An existing pager
     * adapter is kept as it is, so only the first call creates CommenViewPagerAdapter from these
     * fragments.
     */
    private fun initFragment(picList: ArrayList<String>?) {
        val fragments = ArrayList<Fragment>()
        picList?.forEachIndexed { index, s ->
            fragments.add(CodeFragment.newInstance(s, index, picList))
        }
        // On later detail reloads the pager keeps the adapter built by the first call.
        var viewPagerAdapter = mViewPager?.adapter
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CommenViewPagerAdapter(supportFragmentManager, fragments)
        }
        mViewPager?.adapter = viewPagerAdapter
        initMagicIndicator()
    }

    /**
     * A new navigator is built on every detail response and re-bound to the pager through
     * ViewPagerHelper, which keeps the tab highlight and the page in step.
     */
    private fun initMagicIndicator() {
        val navigator = CommonNavigator(this)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.textColor = ContextCompat.getColor(context!!, R.color.c_A8A8A8)
                clipPagerTitleView.clipColor = ContextCompat.getColor(context, R.color.login_btn_color)
                // Tapping a title switches the pager to the page with the same index, which relies
                // on titles and fragments being in the same order.
                clipPagerTitleView.setOnClickListener { mViewPager?.setCurrentItem(index) }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // The underline has a fixed width of 10dp, converted to pixels for this context.
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.login_btn_color))
                return indicator
            }
        }
        indicator?.navigator = navigator
        ViewPagerHelper.bind(indicator, mViewPager)
        // The screen opens on index 1, the daily chart tab, rather than the minute chart.
        mViewPager?.setCurrentItem(1)

    }

    /**
     * 加自选股
     */
    private fun questAddData(mStockCode: String) {
        // Sends the stock code as a JSON body. On success it posts the watchlist refresh event,
        // shows a toast, and reloads the details so follow and the button update; failures get
        // only the base subscriber's handling and the button stays unchanged.
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        val api = NetQuestUtils.getInstance().api
        api.stockAdd(GsonUtils.getQuestBody(requestBody)).compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val msg = MessageEvent()
                        msg.what = msg.WHAT_REFRESH_SELF
                        EventBus.getDefault().post(msg)
                        ToastUtils.showShort(this@CodeDetailActivity, "已添加至“自选”")
                        questDetailData()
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
     * 删自选股
     */
    private fun questDeleteData(mStockCode: String) {
        // The removal counterpart of questAddData: same body, event, toast and reload, calling
        // stockDelete instead.
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        val api = NetQuestUtils.getInstance().api
        api.stockDelete(GsonUtils.getQuestBody(requestBody)).compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val msg = MessageEvent()
                        msg.what = msg.WHAT_REFRESH_SELF
                        EventBus.getDefault().post(msg)
                        ToastUtils.showShort(this@CodeDetailActivity, "已移除“自选”")
                        questDetailData()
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
     * 数据
     */
    private val picList: ArrayList<String> = ArrayList()


}
