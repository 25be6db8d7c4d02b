/*
 * Shows a paged list of articles for one column, identified by zlId, requesting twenty records per
 * page from the articlezl endpoint. newInstance stores position and zlId in the fragment
 * arguments, and initData reads them back before it requests page 1. onRefresh starts again from
 * page 1, and onLoadMoreRequested moves to the next page before it requests. The subscriber
 * replaces the list when pageNo is 1 and appends to it otherwise, so pageNo must still hold the
 * requested page when the response arrives.
 */
package com.ixvalin.gubang.fragment.specialcolmn

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.adapter.MainNewRecentlyAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticle
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

class ArticleSpecialFragment : BasePagerFragment() {
    /**
     * One-based page counter: 1 means the response replaces the list, and anything higher means it
     * is appended.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var position: Int? = 0
    /**
     * Stays 0 until initReceive runs, and questData force-unwraps it, so initReceive must run
     * before any request, as initData does.
     */
    private var zlId: Int? = 0
    private var adapter: MainNewRecentlyAdapter? = null

    companion object {
        val EXTRA_POSITION = "extra_position"
        val EXTRA_ZL_ID = "extra_zl_id"

        /**
         * Values go into the arguments Bundle rather than fields, so initReceive can read them
         * when the fragment is created again by the framework.
         */
        fun newInstance(position: Int, zlId: Int): ArticleSpecialFragment {
            val fragment = ArticleSpecialFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            bundle.putInt(EXTRA_ZL_ID, zlId)
            fragment.arguments = (bundle)
            return fragment
        }
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // The adapter is kept in a field so the subscriber's callbacks can later feed it pages and
        // load-more states.
        adapter = MainNewRecentlyAdapter(true)
        adapter?.isShowHead(false)
        adapter?.setMyItemClickListener(object : MainNewRecentlyAdapter.MyItemClickListener {
            override fun itemContentClick(position: Int) {
                // The clicked position indexes straight into the adapter's current data, and the
                // item id is passed on even if it is null.
                NewsDetailActivity.start(context!!, adapter?.data?.get(position)?.id)
            }

            override fun itemDeleteClick(position: Int) {

            }

            override fun setZlHeandClick(position: Int) {

            }
        })
        return adapter
    }


    override fun initData() {
        initReceive()
        questData()
    }

    private fun initReceive() {
        val bundle = arguments
        position = bundle?.getInt(EXTRA_POSITION)
        zlId = bundle?.getInt(EXTRA_ZL_ID)
    }

    private fun questData() {
        // Adding the subscription to mDisposables lets the base class dispose of it.
        NetQuestUtils.getInstance().api.articlezl(pageNo, pageSize, zlId!!).compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<zlArticle>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<zlArticle>>?) {
                        // The refresh spinner is stopped on every outcome: here, in onFailure and
                        // in onError.
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo == 1) {
                            if (t == null || ListUtils.isEmpty(t.records)) {
                                showEmpty()
                                // An empty first page also calls loadMoreEnd, so the adapter stops
                                // asking for page 2.
                                adapter?.loadMoreComplete();adapter?.loadMoreEnd()
                            } else {
                                showDataLayout()
                                // The adapter is attached to the RecyclerView only once a first
                                // page with records has arrived.
                                view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
                                adapter?.setNewData(t.records)
                                adapter?.loadMoreComplete()

                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                adapter?.addData(t.records!!)
                                adapter?.loadMoreComplete()
                            } else {
                                // For example, if page 3 comes back empty, loadMoreEnd stops
                                // further requests and pageNo stays 3.
                                adapter?.loadMoreComplete();adapter?.loadMoreEnd()
                            }
                        }
                    }

                    // A failure shows the empty layout; onError has already handled a failed load-more page.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Rolling pageNo back makes a retry request the same page: if page 2
                        // fails, pageNo returns to 1, and the next load-more asks for 2 again.
                        if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                        if (e is CommonsException) {
                            val errorMsg = e.msg
                            val errorCode = e.code
                            // these codes are shown as an empty list instead of an error
                            if (errorCode == 404 || errorCode == 444) {
                                onFailure(errorCode, errorMsg)
                                return
                            }
                        }
                        showError()
                    }
                })

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onRefresh() {
        pageNo = 1
        questData()
    }

    override fun onLoadMoreRequested() {
        // Incremented before questData, so the request carries the new page number.
        pageNo++
        questData()

    }

}
