/*
 * Shows the user's collected articles as a paged, pull-to-refresh list, requesting pages of 20
 * from articleCollection and tracking the current page in pageNo. initData, onRefresh and
 * onLoadMoreRequested each set pageNo and call questData, whose subscriber replaces the list for
 * page 1 and appends for later pages. Tapping an item opens a detail screen, tapping its header
 * opens the column screen, and deleting calls articleCancelQuestion and then reloads from page 1.
 * Each subscription is added to mDisposables when it starts.
 */
package com.ixvalin.gubang.fragment.collection

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainNewRecentlyAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticle
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

class ArticleFragment:BasePagerFragment(){
    /**
     * Created in getBaseQuickAdapter, which runs before questData is first called.
     */
    private var adapter: MainNewRecentlyAdapter?=null
    /**
     * One-based page counter: 1 means the response replaces the list, anything higher means it is
     * appended.
     */
    private var pageNo:Int =1
    /**
     * Sent unchanged with every page request.
     */
    private var pageSize:Int =20
    companion object {
        val EXTRA_POSITION = "extra_position"
        val EXTRA_HOMEBEAN="extra_home_bean"
        /**
         * Puts position into the arguments bundle under EXTRA_POSITION.
         */
        fun newInstance(position:Int):ArticleFragment{
            val articleFragment = ArticleFragment()
            val bundle= Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            articleFragment.arguments = bundle
            return articleFragment
        }
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = MainNewRecentlyAdapter(true)
        // All three callbacks look up the item by its position in adapter.data.
        adapter?.setMyItemClickListener(object : MainNewRecentlyAdapter.MyItemClickListener {
            override fun itemContentClick(position: Int) {
                NewsDetailActivity.start(context!!,adapter?.data?.get(position)?.id)
            }

            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(activity!!,adapter?.data?.get(position)?.zlId!!)
            }

            override fun itemDeleteClick(position: Int) {
                // Passes the tapped item's id to questCancel.
                questCancel(adapter?.data?.get(position)?.id)
            }
        })
        return adapter
    }

    override fun onRefresh() {
        // Resetting the page first makes questData's response replace the list instead of
        // appending to it.
        pageNo = 1
        questData()
    }
    private fun questCancel(id:Int?){
        // The loading indicator is hidden again in each of the three callbacks below.
        showLoading()
        NetQuestUtils.getInstance().api.articleCancelQuestion(id!!)
            .compose(RxRequest.handleResult<Any>())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    // Reloads from page 1, so the answer replaces the list.
                    pageNo = 1
                    questData()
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
    override fun initData() {
        questData()
    }
    override fun onLoadMoreRequested() {
        // The page is advanced before the request; onError steps it back, so a failed page 2 sets
        // pageNo to 1 and the next load-more asks for page 2 again.
        pageNo++
        questData()
    }
    private  fun questData(){
        NetQuestUtils.getInstance().api.articleCollection(pageNo,pageSize)
            .compose(RxRequest.handleResult<ResponseBase<ArrayList<zlArticle>>>())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<zlArticle>>>() {
                override fun onSuccess(t: ResponseBase<ArrayList<zlArticle>>?) {
                    // The swipe spinner is stopped in every outcome, whether success, failure or
                    // error.
                    val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                    swipeRefreshLayout?.isRefreshing=false
                    if (pageNo == 1) {
                        // getBaseQuickAdapter has set adapter before any response arrives.
                        if (t!=null &&  !ListUtils.isEmpty(t.records)) {
                            showDataLayout()
                            // The adapter is attached to rv_list before its data is replaced.
                            view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
                            adapter?.setNewData(t.records)
                            adapter?.loadMoreComplete()
                        } else {
                            // An empty first page shows the empty state and ends load-more, so no
                            // page 2 is requested.
                            showEmpty()
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        }
                    } else {
                        if (t!=null &&  !ListUtils.isEmpty(t.records)) {
                            adapter?.addData(t.records!!)
                            adapter?.loadMoreComplete()
                        } else {
                            // An empty later page is taken as the end of the list; items already
                            // shown stay.
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        }
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                    swipeRefreshLayout?.isRefreshing=false
                    // Shows the empty layout whatever page was being loaded.
                    showEmpty()

                }

                override fun onError(e: Throwable) {
                    val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
                    swipeRefreshLayout?.isRefreshing=false
                    // For a later page, the error keeps the shown items and only marks load-more
                    // as failed, so the user can retry that page.
                    if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                    // 404 and 444 are treated as an empty result rather than an error
                    if (e is CommonsException) {
                        val msg = e.msg
                        val code = e.code
                        if (code==404|| code==444){
                            // Routed through onFailure, so the list shows the empty layout instead
                            // of the error layout.
                            onFailure(code,msg)
                            return
                        }
                    }
                    // Any other error on the first page shows the error layout.
                    showError()

                }
            })
    }

    /**
     * Left empty; item taps are handled through the MyItemClickListener set in
     * getBaseQuickAdapter.
     */
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {

    }
}
