/*
 * Shows the signed-in user's own questions as a paged list: each request fetches page pageNo of
 * pageSize items, and the callback either replaces the list (page 1) or appends to it (later
 * pages). Refresh and load-more share the pageNo counter: refresh resets it to 1, load-more bumps
 * it before the request, and a failed later page steps it back so the same page is asked for
 * again. Row taps open either the question detail or the column detail of the tapped item.
 */
package com.ixvalin.gubang.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.question.MyQuestionNewAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

/**
 * 我得提问
 */
class MyQuestionActivity : BasePagerActivity() {

    companion object {
        val EXTRA_BUNDLE = "extra_bundle"

        /**
         * Packs the caller's bundle under EXTRA_BUNDLE and launches this screen from the given
         * context.
         */
        fun start(context: Context, bundle: Bundle) {
            val starter = Intent(context, MyQuestionActivity::class.java)

            starter.putExtra(EXTRA_BUNDLE, bundle)

            context.startActivity(starter)
        }
    }

    var mAdapter: MyQuestionNewAdapter? = null
    private var pageNo = 1
    /**
     * Sent with every request as the page length, together with pageNo.
     */
    private var pageSize = 20
    private var zlId: Int? = 0

    /**
     * Builds the adapter once, stores it in mAdapter for the request callbacks, and hides the VIP
     * marker on rows.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = MyQuestionNewAdapter()
        mAdapter?.setshowVip(false)
        mAdapter?.setMyItemClickListener(object : MyQuestionNewAdapter.MyItemClickListener {
            override fun itemContentClick(position: Int) {
                // Opens the question detail using the subjectId of the row at the tapped position
                // in the adapter's current data.
                QuestionDetailActivity.start(this@MyQuestionActivity, mAdapter?.data?.get(position)?.subjectId!!)
            }

            override fun itemDeleteClick(position: Int) {
            }

            // Opens the column detail using the zlId of the tapped row.
            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(this@MyQuestionActivity, mAdapter?.data?.get(position)?.zlId!!)
            }

        })
        return mAdapter
    }

    override fun loadData() {
        super.loadData()
        mTitleView?.setTitle("我的提问")
        // Starts the first load through onRefresh so page 1 is fetched with the same logic as a
        // pull-to-refresh.
        onRefresh()
    }


    /**
     * 请求我的数据
     */
    @SuppressLint("CheckResult")
    private fun initMyData() {
        NetQuestUtils.getInstance().getApi().myQuestion(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MainNewBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MainNewBean>>?) {
                        // Stops the pull-to-refresh spinner whether the page had data or not.
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Page 1 replaces all rows; any other page appends, so results from
                        // earlier pages stay on screen.
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showDataLayout()
                                // Reattaches the adapter to rv_list before the first page is
                                // shown.
                                findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            } else {
                                showEmpty()
                                mAdapter?.loadMoreComplete()
                                // An empty first page shows the empty view and also marks loading
                                // as finished, so scrolling asks for nothing more.
                                mAdapter?.loadMoreEnd()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            } else {
                                mAdapter?.loadMoreComplete()
                                // An empty later page ends paging; the rows already shown are
                                // kept.
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Example: page 3 fails, so pageNo goes back to 2; the next load-more
                        // raises it to 3 and asks for page 3 again instead of skipping it. A
                        // failed first page shows the empty page instead.
                        if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                        showPageEmpty()
                    }

                    override fun onError(e: Throwable) {
                        // A later page: super.onError hands it to onFailure, which rolls it back.
                        if (pageNo > 1) return super.onError(e)
                        super.onError(e)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Only a first-page error reaches this point, so the whole screen switches
                        // to the error view.
                        showPageError()
                    }

                })

    }

    override fun onRefresh() {
        pageNo = 1
        initMyData()
    }

    override fun onLoadMoreRequested() {
        // Raised before the request; the failure path lowers it again so the counter matches the
        // last page that loaded.
        pageNo++
        initMyData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
}
