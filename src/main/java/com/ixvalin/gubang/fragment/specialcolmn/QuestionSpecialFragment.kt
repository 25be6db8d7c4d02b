/*
 * Shows a paged list of questions for one column, identified by zlId, requesting twenty per page
 * from questionList with a fixed -1 third argument. The column id and position travel in the
 * fragment arguments from newInstance to initReceive. initData then loads page 1, onRefresh
 * reloads from page 1 and onLoadMoreRequested fetches the next page. The page number is shared
 * between these triggers and the response callbacks, which use it to choose between replacing the
 * list, appending to it, or rolling back after a failed load-more.
 */
package com.ixvalin.gubang.fragment.specialcolmn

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

class QuestionSpecialFragment : BasePagerFragment() {
    /**
     * A value of 1 makes a success replace the adapter's data, and higher values append.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var position: Int? = 0
    /**
     * Read from the arguments in initReceive and force-unwrapped in questData, so the arguments
     * must be set through newInstance.
     */
    private var zlId: Int? = 0
    private var adapter: QuestionAdapter? = null

    companion object {
        val EXTRA_POSITION = "extra_position"
        val EXTRA_ZL_ID = "extra_zl_id"

        fun newInstance(position: Int, zlId: Int): QuestionSpecialFragment {
            val fragment = QuestionSpecialFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            bundle.putInt(EXTRA_ZL_ID, zlId)
            fragment.arguments = (bundle)
            return fragment
        }
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // Held in a field because both the click listener and the network callbacks reach the list
        // through it.
        adapter = QuestionAdapter(false)
        adapter?.setMyItemClickListener(object : QuestionAdapter.MyItemClickListener {
            override fun bankCodeClick(position: Int) {
                // A code-detail screen is opened only when the question has a non-empty
                // stockLabelCodeArr, so a blank value does nothing.
                if (!TextUtils.isEmpty(adapter?.data?.get(position)?.stockLabelCodeArr)) {
                    CodeDetailActivity.start(activity!!, adapter?.data?.get(position)?.stockLabelCodeArr!!)
                }
            }

            override fun itemContentClick(position: Int) {
                // Both activity and the item id are force-unwrapped, so a click after the fragment
                // detaches, or on a question without an id, throws.
                QuestionDetailActivity.start(activity!!, adapter?.data?.get(position)?.id!!)
            }

            override fun itemDeleteClick(position: Int) {
                questCancel()
            }


        })
        return adapter
    }

    private fun questCancel() {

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
        // The subscription is handed to mDisposables as soon as it starts, before any result
        // arrives.
        NetQuestUtils.getInstance().api.questionList(pageNo, pageSize, -1, zlId!!).compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<QuestionBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<QuestionBean>>?) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Page 1 is either an initial load or a refresh, and both replace the
                        // whole list.
                        if (pageNo == 1) {
                            if (t == null || ListUtils.isEmpty(t.records)) {
                                showEmpty()
                                // Without loadMoreEnd, the adapter could keep requesting further
                                // pages of an empty column.
                                adapter?.loadMoreComplete();adapter?.loadMoreEnd()
                            } else {
                                showDataLayout()
                                // The adapter is attached here, not when it is created, so it
                                // appears only alongside the data layout.
                                view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
                                adapter?.setNewData(t.records)
                                adapter?.loadMoreComplete()

                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                // A non-empty later page is appended and the load-more footer is
                                // reset for the next page.
                                adapter?.addData(t.records!!)
                                adapter?.loadMoreComplete()
                            } else {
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
                        // A failed later page keeps the rows already shown: pageNo drops back, for
                        // example from 4 to 3, and the footer shows the failure.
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
        // Resetting first makes the response replace the list rather than append to it.
        pageNo = 1
        questData()
    }

    override fun onLoadMoreRequested() {
        // Advanced before the request, and undone in onError if that page fails.
        pageNo++
        questData()

    }

}
