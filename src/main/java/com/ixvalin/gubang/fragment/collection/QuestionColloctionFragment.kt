/*
 * Shows a paged list of the user's collected questions, fetched 20 at a time and fed into a
 * QuestionAdapter that the base pager fragment uses for pull-to-refresh and load-more. initData
 * and onRefresh reset pageNo to 1 and call questData, while onLoadMoreRequested advances pageNo
 * first. The questData callback reads pageNo to decide whether to replace the rows or append to
 * them. Removing a question from the collection reloads from page one. Every request adds its
 * disposable to mDisposables.
 */
package com.ixvalin.gubang.fragment.collection

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.adapter.question.QuestionAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.QuestionBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

/**
 * 问题
 */
class QuestionColloctionFragment : BasePagerFragment() {
    /**
     * Page numbers start at 1. The success and error callbacks read this field, so it must still
     * hold the page that the pending request asked for.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var adapter: QuestionAdapter? = null

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = QuestionAdapter(true)
        adapter?.setMyItemClickListener(object : QuestionAdapter.MyItemClickListener {
            override fun itemContentClick(position: Int) {
                // The position indexes adapter.data, so the item's id is taken from the row the
                // user tapped.
                QuestionDetailActivity.start(context!!, adapter?.data?.get(position)?.id!!)
            }

            override fun itemDeleteClick(position: Int) {
                questCancel(adapter?.data?.get(position)?.id!!)
            }

            override fun bankCodeClick(position: Int) {
                // The code detail screen opens only when stockLabelCodeArr is non-empty. A null or
                // empty value makes the tap do nothing.
                if (!TextUtils.isEmpty(adapter?.data?.get(position)?.stockLabelCodeArr)) {
                    CodeDetailActivity.start(activity!!, adapter?.data?.get(position)?.stockLabelCodeArr!!)
                }
            }
        })
        return adapter
    }

    private fun questCancel(id: Int) {
        showLoading()
        NetQuestUtils.getInstance()
            .api
            .collectionCancelQuestion(id)
            .compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    // Going back to page 1 makes the reload replace the whole list, so the removed
                    // question disappears instead of remaining among the appended rows.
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
        pageNo = 1
        questData()
    }

    private fun questData() {
        NetQuestUtils.getInstance()
            .api
            .collectionQuestion(pageNo, pageSize)
            .compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<QuestionBean>>>() {
                override fun onSuccess(list: ResponseBase<ArrayList<QuestionBean>>?) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    // Page 1 replaces the adapter's contents. An empty first page shows the empty
                    // state and also ends load-more, so no further page is requested.
                    if (pageNo == 1) {
                        if (list == null || ListUtils.isEmpty(list.records)) {
                            showEmpty()
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        } else {
                            showDataLayout()
                            // The adapter is attached to rv_list again before the first page's
                            // data is set.
                            view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
                            adapter?.setNewData(list.records)
                            adapter?.loadMoreComplete()
                        }
                    } else {
                        // An empty later page marks the end of paging. For example, pages of 20,
                        // 20 and then 0 records stop load-more after the third request.
                        if (list == null || ListUtils.isEmpty(list.records)) {
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        } else {
                            // Later pages are appended after the rows already shown, and
                            // loadMoreComplete lets the next load-more fire.
                            adapter?.addData(list.records!!)
                            adapter?.loadMoreComplete()
                        }
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    showEmpty()
                }

                override fun onError(e: Throwable) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    // A failed later page undoes the increment and reports loadMoreFail. For
                    // example, if page 3 fails, pageNo goes back to 2, so the next load-more asks
                    // for page 3 again.
                    if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                    if (e is CommonsException) {
                        val errorMsg = e.msg
                        val errorCode = e.code
                        // 404 and 444 are shown as an empty list instead of an error page
                        if (errorCode == 404 || errorCode == 444) {
                            onFailure(errorCode, errorMsg)
                            return
                        }
                    }
                    // Any other error on the first page shows the error layout in place of the
                    // list.
                    showError()
                }
            })
    }

    override fun onRefresh() {
        pageNo = 1
        questData()
    }


    override fun onLoadMoreRequested() {
        // The increment must happen before questData, because questData reads pageNo when it
        // builds the request.
        pageNo++
        questData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    companion object {
        val EXTRA_HOMEBEAN = "extra_home_bean"

        val EXTRA_POSITION = "extra_position"

        fun newInstance(
            position: Int
        ): QuestionColloctionFragment {
            val fragment =
                QuestionColloctionFragment()
            val bundle =
                Bundle()
            // The position is saved in the fragment's arguments under EXTRA_POSITION.
            bundle.putInt(EXTRA_POSITION, position)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
