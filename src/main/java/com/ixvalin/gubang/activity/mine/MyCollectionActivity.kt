/*
 * Shows the user's collection as a paged list and opens each row in the screen that suits its
 * kind. The base pager activity gets its list adapter from getBaseQuickAdapter and calls loadData,
 * onRefresh and onLoadMoreRequested. All three lead into initMyData, whose subscriber either fills
 * the adapter or extends it. pageNo is the shared state: onRefresh resets it to 1, load-more
 * raises it before the request, and onFailure lowers it again. Each record gets a typeLayout from
 * its type string before it reaches the adapter, and row taps route by that layout after session
 * and subscription checks.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

class MyCollectionActivity : BasePagerActivity() {

    /**
     * Built in getBaseQuickAdapter and null until then, so every use goes through safe calls.
     */
    var mAdapter: MainFirstNewsAdapter? = null

    private var zlId: Int? = 0

    /**
     * The 1-based page sent to the collection API with pageSize. The callbacks in initMyData read
     * it when the response arrives, to choose between replacing and appending.
     */
    private var pageNo = 1
    private var pageSize = 20

    /**
     * Creates an adapter with an empty list and the VIP marker turned on. It attaches a listener
     * whose callbacks read rows from mAdapter.data by position.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = MainFirstNewsAdapter(ArrayList(), false)

        mAdapter?.setshowVip(true)

        mAdapter?.setMyItemClickListener(object : MainFirstNewsAdapter.MyItemClickListener {
            // Tapping a row's column header opens that column's detail by the row's zlId.
            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(
                    this@MyCollectionActivity,
                    mAdapter?.data?.get(position)?.zlId!!
                )
            }
            // Routing order: with no session the tap goes to sign-in, then the subscription gates
            // apply, and only rows that pass both open by typeLayout. For example, a news row with
            // zlSubscribeType 3, zlType 1 and isOpen 0 still opens NewsDetailActivity. A question
            // row with the same flags goes to the recharge order screen instead.
            override fun itemContentClick(position: Int) {
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@MyCollectionActivity, Bundle())
                    return
                }
                // 立即订阅
                if (mAdapter?.data?.get(position)?.zlSubscribeType == 1 || mAdapter?.data?.get(position)?.zlSubscribeType == 3) {
                    // The gate holds only rows with zlType 1 that are not open (isOpen 0); every
                    // other row falls through to the layout routing below.
                    if (mAdapter?.data?.get(position)?.zlType == 1 && mAdapter?.data?.get(position)?.isOpen == 0) {
                        if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_NEWS) {
                            NewsDetailActivity.start(this@MyCollectionActivity, mAdapter?.data?.get(position)?.subjectId)
                        } else {
                            RechargeZlOrderActivity.start(this@MyCollectionActivity, mAdapter?.data?.get(position)?.zlId!!)
                        }
                        return
                    }
                }
                //适当评测
                if (mAdapter?.data?.get(position)?.zlSubscribeType == 2) {
                    if (mAdapter?.data?.get(position)?.zlType == 1 && mAdapter?.data?.get(position)?.isOpen == 0) {
                        // Once an evaluation is recorded, the row is not held here and goes on to
                        // the layout routing.
                        if (SpUtils.getHasEvaluation() != true) {
                            RiskEvaluationActivity.start(
                                this@MyCollectionActivity,
                                Bundle()
                            )
                            return
                        }
                    }
                }
                // A row whose typeLayout matches none of these three kinds opens nothing.
                if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_NEWS) {
                    NewsDetailActivity.start(this@MyCollectionActivity, mAdapter?.data?.get(position)?.subjectId)
                } else if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_FAST_READ) {
                    DynamicDetailActivity.start(this@MyCollectionActivity, mAdapter?.data?.get(position)?.subjectId!!, mAdapter?.data?.get(position)?.zlId)
                } else if (mAdapter?.data?.get(position)?.typeLayout == MainNewBean.TYPE_QUESTION) {
                    QuestionDetailActivity.start(this@MyCollectionActivity, mAdapter?.data?.get(position)?.subjectId!!)
                }
            }
            override fun itemDeleteClick(position: Int) {
            }
        })

        return mAdapter
    }

    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        /**
         * Wraps the bundle under EXTRA_BUNDLE; this activity does not read it back.
         */
        fun start(context: Context, bundle: Bundle) {
            val starter = Intent(context, MyCollectionActivity::class.java)
            starter.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(starter)
        }
    }

    /**
     * Sets the title after the base setup, then loads from page 1.
     */
    override fun loadData() {
        super.loadData()
        mTitleView?.setTitle("我的收藏")
        onRefresh()
    }

    /**
     * Sends one request for the current pageNo. Page 1 replaces the adapter's rows and later pages
     * append to them.
     */
    private fun initMyData() {
        NetQuestUtils.getInstance().api.collection(
            pageNo,
            pageSize
        ).compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<java.util.ArrayList<MainNewBean>>>() {
                // Only a first-page error stops the refresh spinner and shows the error page; for
                // later pages the code leaves the error to the base subscriber.
                override fun onError(e: Throwable) {
                    // A later page: super.onError hands it to onFailure, which rolls it back.
                    if (pageNo > 1) return super.onError(e)
                    super.onError(e)
                    val swipeLayout =
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                    swipeLayout?.isRefreshing = false
                    showPageError()
                }

                // Stops the spinner in every case before it branches on the page.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    val swipeLayout =
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                    swipeLayout?.isRefreshing = false
                    // Steps back so that the next load-more asks for the same page again. For
                    // example, a failed page 3 leaves pageNo at 2, and the next
                    // onLoadMoreRequested requests 3.
                    if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                    showPageEmpty()
                }

                // Stops the spinner first; then page 1 replaces the list and later pages append to
                // it.
                override fun onSuccess(t: ResponseBase<java.util.ArrayList<MainNewBean>>?) {
                    val swipeLayout =
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                    swipeLayout?.isRefreshing = false
                    if (pageNo == 1) {
                        // An empty first page shows the empty layout and ends load-more, so no
                        // further page is requested.
                        if (t == null || ListUtils.isEmpty(t.records)) {
                            showPageEmpty()
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        } else {
                            showPageDataLayout()
                            // Attaches the adapter to rv_list only once a first page with records
                            // arrives.
                            findViewById<RecyclerView>(R.id.rv_list)?.adapter =
                                mAdapter
                            // Maps the server type string to an adapter layout: zlArticle to news,
                            // zlQa to question, zlTrend to fast read. Any other type keeps the
                            // typeLayout it already has.
                            for (i in 0 until t.records!!.size) {
                                when (t.records!![i].type) {
                                    "zlArticle" -> {
                                        t.records!![i].typeLayout = MainNewBean.TYPE_NEWS
                                    }
                                    "zlQa" -> {
                                        t.records!![i].typeLayout = MainNewBean.TYPE_QUESTION
                                    }
                                    "zlTrend" -> {
                                        t.records!![i].typeLayout = MainNewBean.TYPE_FAST_READ
                                    }
                                }

                            }
                            mAdapter?.setNewData(t.records)
                            mAdapter?.loadMoreComplete()
                        }
                    } else {
                        // An empty later page marks the end of the list, and pageNo stays at that
                        // empty page's number.
                        if (t == null || ListUtils.isEmpty(t.records)) {
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        } else {
                            // Uses the same type-to-layout mapping as the first page, so appended
                            // rows render and route the same way.
                            for (i in 0 until t.records!!.size) {
                                when (t.records!![i].type) {
                                    "zlArticle" -> {
                                        t.records!![i].typeLayout = MainNewBean.TYPE_NEWS
                                    }
                                    "zlQa" -> {
                                        t.records!![i].typeLayout = MainNewBean.TYPE_QUESTION
                                    }
                                    "zlTrend" -> {
                                        t.records!![i].typeLayout = MainNewBean.TYPE_FAST_READ
                                    }
                                }

                            }
                            mAdapter?.addData(t.records!!)
                            mAdapter?.loadMoreComplete()
                        }
                    }
                }

            })
    }

    /**
     * No action here; row taps are handled by itemContentClick on the adapter listener.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    /**
     * Resetting to page 1 makes the response replace the whole list rather than append to it.
     */
    override fun onRefresh() {
        pageNo = 1
        initMyData()
    }

    /**
     * Raised before the request; a failure that reaches onFailure lowers it again.
     */
    override fun onLoadMoreRequested() {
        pageNo++
        initMyData()
    }
}
