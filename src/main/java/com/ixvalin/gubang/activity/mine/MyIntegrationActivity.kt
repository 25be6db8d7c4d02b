/*
 * Shows the user's current points and level progress above a paged list of past point records.
 * loadData turns off pull-to-refresh and starts two independent requests. questIntegration fills
 * the header views and keeps the bean for the help screen. questHistory fetches history pages of
 * pageSize records: the first page decides between the empty view and the list, and later pages
 * are appended through the adapter's load-more callbacks. pageNo is the state that
 * onLoadMoreRequested and the history callbacks share, and pressing back posts a MessageEvent
 * before closing.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.IntegrationAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.HistoryIntegrationBean
import com.ixvalin.gubang.bean.IntegrationBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

import org.greenrobot.eventbus.EventBus

// 我的积分
class MyIntegrationActivity : BasePagerActivity() {
    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, MyIntegrationActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }

    }

    /**
     * 1-based page number that questHistory asks for; onLoadMoreRequested raises it before each
     * request and onFailure lowers it again, so a page that failed is requested again on the next
     * load-more.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var integrationAdapter: IntegrationAdapter? = null
    /**
     * Holds the last successful questIntegration response and is passed to
     * RegularIntegrationActivity from the help icon; it stays null until that response arrives.
     */
    private var integrationBean: IntegrationBean? = null
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // Creates a new adapter and keeps the reference, because the history callbacks feed
        // records into this same instance.
        integrationAdapter = IntegrationAdapter()
        return integrationAdapter
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_integration_detail
    }

    override fun initView() {
        super.initView()
        mTitleView?.setTitle("我的积分")
        mTitleView?.setRightImageResource(R.mipmap.icon_help)
        mTitleView?.setLeftClick(object : View.OnClickListener {
            override fun onClick(it: View) {
                onBackPressed()
            }

        })
        mTitleView?.setRightClick(object : View.OnClickListener {
            override fun onClick(it: View) {
                // If the help icon is tapped before questIntegration succeeds, this passes null.
                RegularIntegrationActivity.start(this@MyIntegrationActivity, integrationBean)
            }

        })
    }

    override fun loadData() {
        super.loadData()
        // Pull-to-refresh is disabled, so the list only grows through load-more paging.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isEnabled = false
        initReceive()
        // The two requests run independently, so either the header or the list may be filled
        // first.
        questIntegration()
        questHistory()
    }

    private fun initReceive() {

    }

    private fun questHistory() {
        NetQuestUtils.getInstance().api.historyIntegration(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<HistoryIntegrationBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<HistoryIntegrationBean>>?) {
                        // Only the first page chooses between the empty view and the data layout;
                        // later pages just extend or end the list.
                        if (pageNo == 1) {
                            if (t == null || ListUtils.isEmpty(t.records)) {
                                showPageEmpty()
                                integrationAdapter?.loadMoreComplete()
                                // loadMoreEnd marks the list as complete, so no further
                                // onLoadMoreRequested calls follow an empty first page.
                                integrationAdapter?.loadMoreEnd()
                            } else {
                                showPageDataLayout()
                                // The adapter is attached to the RecyclerView here, only once the
                                // first page has records.
                                findViewById<RecyclerView>(R.id.rv_list).adapter = integrationAdapter
                                integrationAdapter?.setNewData(t.records)
                                integrationAdapter?.loadMoreComplete()
                            }
                        } else {
                            if (t == null || ListUtils.isEmpty(t?.records)) {
                                integrationAdapter?.loadMoreComplete()
                                integrationAdapter?.loadMoreEnd()
                            } else {
                                // records was checked as non-empty on the line above before this
                                // append.
                                integrationAdapter?.addData(t.records!!)
                                integrationAdapter?.loadMoreComplete()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        // Example: if loading page 3 fails, pageNo drops back to 2 and
                        // loadMoreFail lets the user retry, which requests page 3 again; a failure
                        // on page 1 leaves pageNo at 1.
                        if (pageNo > 1) { pageNo--; integrationAdapter?.loadMoreFail() }
                    }

                })
    }

    private fun questIntegration() {
        NetQuestUtils.getInstance().api.currentIntegration()
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<IntegrationBean>() {
                    override fun onSuccess(t: IntegrationBean?) {
                        integrationBean = t
                        setData(t)
                    }
                })
    }

    /**
     * Writes the points response into the header; every view access is null-tolerant, so a null
     * bean leaves the text fields showing "null" rather than crashing.
     */
    private fun setData(integrationBean: IntegrationBean?) {
        findViewById<TextView>(R.id.tv_current_integration)?.setText("${integrationBean?.points}")
        if (integrationBean?.nextLevel != null) {
            findViewById<TextView>(R.id.tv_next_integration)?.setText("下一级需要 ${integrationBean?.nextLevel?.levelPoints}")
            findViewById<TextView>(R.id.tv_next_level)?.setText(integrationBean?.nextLevel?.levelName)
            // The bar's maximum is set only when a next level exists; otherwise it keeps whatever
            // maximum it already had.
            integrationBean?.nextLevel?.levelPoints?.let {
                findViewById<ProgressBar>(R.id.pb_level)?.setMax(it)
            }
        }
        findViewById<TextView>(R.id.tv_now_level)?.setText(integrationBean?.nowLevel?.levelName)
        findViewById<TextView>(R.id.tv_lest_integration)?.setText("离晋级还差${integrationBean?.pointsDValue}积分")
        // Example: with 300 points and a next level needing 500, the bar shows 300 of 500, about
        // 60% full.
        integrationBean?.points?.let {
            findViewById<ProgressBar>(R.id.pb_level)?.setProgress(it)
        }
    }

    override fun onRefresh() {
    }

    override fun onLoadMoreRequested() {
        // The page number is raised before the request so questHistory asks for the next page.
        pageNo++
        questHistory()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    /**
     * The three show methods switch which of the list, error and empty views is visible; the
     * isFinishing check stops late network responses from touching views after the activity has
     * started to finish.
     */
    override fun showPageEmpty() {
        if (isFinishing) {
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.GONE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.VISIBLE
    }

    override fun showPageError() {
        if (isFinishing) {
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.VISIBLE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.GONE
        // The error view's retry button is routed to onRefresh.
        findViewById<CommonErrorView>(R.id.base_page_error_layout).setBtnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                onRefresh()
            }
        })
    }


    override fun showPageDataLayout() {
        if (isFinishing) {
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.GONE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.GONE
    }

    override fun onBackPressed() {
        // A MessageEvent with what set to WHAT_REFRESH_MINE is posted on the default EventBus
        // before the screen closes, so subscribers can react to leaving this screen.
        var msgEvent = MessageEvent()
        msgEvent.what = msgEvent.WHAT_REFRESH_MINE
        EventBus.getDefault().post(msgEvent)
        super.onBackPressed()
    }
}
