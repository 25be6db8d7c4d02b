/*
 * Shows a paged list of yandou history records and the current yandou balance, fetched from
 * historyYandou through the RxJava pipeline. onResume resets the page counter to 1 and loads the
 * first page. The adapter's load-more callback increments the counter and requests the next page.
 * The success, failure and error callbacks then fill or extend the adapter and switch between the
 * data, empty and error layouts. Leaving through onBackPressed posts a MessageEvent on EventBus
 * before finishing.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.YandouAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.IntegrationBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.mine.YandouDetailBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

import org.greenrobot.eventbus.EventBus

class MyBeansActivity : BasePagerActivity() {
    private var yandouAdapter: YandouAdapter? = null
    private var integrationBean: IntegrationBean? = null
    /**
     * One-based page index shared by questHistory and its callbacks. It is set to 1 on resume,
     * raised by onLoadMoreRequested, and lowered again when a later page fails.
     */
    private var pageNo = 1
    private var pageSize = 20

    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        /**
         * Wraps the caller's bundle in the intent as a single extra under EXTRA_BUNDLE, rather
         * than copying its keys.
         */
        fun start(context: Context, bundle: Bundle) {
            var intent = Intent(context, MyBeansActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    /**
     * The new adapter is kept in yandouAdapter so questHistory's callbacks can fill it later.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        yandouAdapter = YandouAdapter()
        return yandouAdapter
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activitymy_beans_detail
    }

    override fun initView() {
        super.initView()
        mTitleView?.setTitle("我的研豆")
        mTitleView?.setLeftClick(object : View.OnClickListener {
            override fun onClick(it: View) {
                onBackPressed()
            }
        })
    }

    override fun loadData() {
        super.loadData()
        // Pull-to-refresh is turned off, so requests start only from onResume and from load-more.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isEnabled = false
        initReceive()
        initClick()
    }

    private fun initReceive() {
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen, including coming back from RechargeActivity, reloads from the
        // first page, so the balance and list are fetched again.
        pageNo = 1
        questHistory()
    }

    private fun questHistory() {
        // Only the first page uses the full-screen loading indicator. Later pages rely on the
        // adapter's load-more footer.
        if (pageNo == 1) showLoading()
        var observable = NetQuestUtils.instance.api.historyYandou(pageNo, pageSize)
        observable
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<YandouDetailBean>() {
                    override fun onSuccess(bean: YandouDetailBean?) {
                        if (pageNo == 1) hideLoading()
                        // On the first page, non-empty records replace the adapter's contents and
                        // set the balance text. Empty or null data shows the empty layout and
                        // calls loadMoreEnd so the footer stops asking for more.
                        if (pageNo == 1) {
                            if (null != bean && !ListUtils.isEmpty(bean.yanDouPage?.records)) {
                                showPageDataLayout()
                                findViewById<TextView>(R.id.tv_current_integration)?.text = "${bean.yanDou}"
                                // The adapter is attached to the RecyclerView only once a
                                // non-empty first page arrives.
                                findViewById<RecyclerView>(R.id.rv_list).adapter = yandouAdapter
                                yandouAdapter?.setNewData(bean.yanDouPage?.records)
                                yandouAdapter?.loadMoreComplete()
                            } else {
                                showPageEmpty()
                                yandouAdapter?.loadMoreComplete()
                                yandouAdapter?.loadMoreEnd()
                            }
                        } else {
                            // Later pages append their records. An empty page, for example page 3
                            // when only 40 records exist at pageSize 20, ends load-more.
                            if (null != bean && !ListUtils.isEmpty(bean.yanDouPage?.records)) {
                                yandouAdapter?.addData(bean.yanDouPage?.records!!)
                                yandouAdapter?.loadMoreComplete()
                            } else {
                                yandouAdapter?.loadMoreComplete()
                                yandouAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        if (pageNo == 1) hideLoading()
                        // A failed later page steps pageNo back. For example, a failure at 3
                        // returns it to 2, so the next load-more asks for page 3 again. Only a
                        // first-page failure shows the empty layout.
                        if (pageNo > 1) { pageNo--; yandouAdapter?.loadMoreFail(); return }
                        showPageEmpty()
                    }

                    override fun onError(e: Throwable) {
                        if (pageNo == 1) hideLoading()
                        // A CommonsException with code 404 or 444 is treated as a failure, so the
                        // first page shows the empty layout instead of the error layout.
                        if (e is CommonsException) {
                            var msg = e.msg
                            var code = e.code
                            if (code == 404 || code == 444) {
                                onFailure(code, msg)
                                return
                            }
                        }
                        // Any other error uses the same page rollback on later pages and shows the
                        // error layout for the first page.
                        if (pageNo > 1) { pageNo--; yandouAdapter?.loadMoreFail(); return }
                        showPageError()
                    }
                })
    }

    private fun initClick() {
        // Tapping the text opens RechargeActivity with an empty bundle. The reload in onResume
        // then picks up any new balance.
        findViewById<TextView>(R.id.tv_lest_integration)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                RechargeActivity.start(this@MyBeansActivity, Bundle())
            }
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onRefresh() {

    }

    override fun showPageEmpty() {
        // Skipped while finishing, because network callbacks can arrive after the activity starts
        // closing.
        if (isFinishing) return
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.GONE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.VISIBLE
    }

    override fun showPageError() {
        if (isFinishing) return
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.VISIBLE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.GONE
        // The error layout's button is wired to onRefresh each time the error layout is shown.
        findViewById<CommonErrorView>(R.id.base_page_error_layout).setBtnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                onRefresh()
            }
        })
    }

    override fun onLoadMoreRequested() {
        // The page index is advanced before the request, and the failure and error paths undo it.
        pageNo++
        questHistory()
    }

    override fun showPageDataLayout() {
        if (isFinishing) return
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.GONE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.GONE
    }

    override fun onBackPressed() {
        // The event is posted before super.onBackPressed. The title's left button also routes
        // here, so both ways out post WHAT_REFRESH_MINE.
        var msg = MessageEvent()
        msg.what = msg.WHAT_REFRESH_MINE
        EventBus.getDefault().post(msg);
        super.onBackPressed()
    }
}
