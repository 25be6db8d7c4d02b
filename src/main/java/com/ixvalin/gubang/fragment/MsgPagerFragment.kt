/*
 * Shows one of two paged message lists, chosen by a position argument: position 0 loads comment
 * messages into MyMsgAdapter and position 1 loads system notices into SystemMsgAdapter.
 * newInstance stores the position in the arguments, and onCreateView copies it into mPosition,
 * which getBaseQuickAdapter, initMyData and onItemClick all branch on. pageNo is shared state:
 * onRefresh resets it to 1, onLoadMoreRequested increments it, and a failed load-more request
 * decrements it again. A first-page response replaces the list or shows the empty layout, while
 * later pages append to the list or end load-more. Tapping a comment item opens a detail screen
 * chosen by its commentType.
 */
package com.ixvalin.gubang.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.adapter.mine.MyMsgAdapter
import com.ixvalin.gubang.adapter.mine.SystemMsgAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.mine.MsgDataBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

/**
 * 消息页面
 * 评论 系统
 */
class MsgPagerFragment : BasePagerFragment() {

    /**
     * Nullable because arguments?.getInt yields null when the fragment has no arguments; a value
     * other than 0 or 1 creates no adapter and makes no request.
     */
    private var mPosition: Int? = 0
    /**
     * One-based page index; for example, after two load-more calls it is 3, and if page 3 fails it
     * drops back to 2 so the next attempt asks for page 3 again.
     */
    private var pageNo: Int = 1
    /**
     * Sent unchanged with every request for both lists.
     */
    private var pageSize: Int = 20

    companion object {
        /**
         * Bundle key written by newInstance and read back by initReceive.
         */
        val EXTRA_POSITION = "extra_position"

        fun newInstance(position: Int): MsgPagerFragment {
            val fragment = MsgPagerFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * initReceive runs before the superclass call, so mPosition already holds the argument value
     * when anything triggered by that call reads it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initReceive()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Set by getBaseQuickAdapter; the request callbacks cast it to MyMsgAdapter or
     * SystemMsgAdapter, matching the branch chosen by mPosition.
     */
    private var adapter: BaseQuickAdapter<*, *>? = null

    /**
     * Each call builds a fresh adapter and overwrites the field; for any other position the field
     * keeps its previous value, which is null if it was never set.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        when (mPosition) {
            0 -> adapter = MyMsgAdapter()
            1 -> adapter = SystemMsgAdapter()
        }
        return adapter
    }

    override fun initData() {
        initMyData()
        initClick()
    }

    private fun initClick() {


    }

    /**
     * Sends only one request, for the page in pageNo; any mPosition other than 0 or 1 sends
     * nothing.
     */
    private fun initMyData() {
        when (mPosition) {
            0 -> questCommentData()
            1 -> questSystemData()
        }
    }

    private fun questCommentData() {
        // doOnSubscribe adds the subscription to mDisposables before the request runs.
        NetQuestUtils.getInstance().api.zlMessage(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<MsgDataBean>() {
                    override fun onSuccess(t: MsgDataBean?) {
                        // The refresh indicator is cleared on success, failure and error alike.
                        this@MsgPagerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo == 1) {
                            // A null body and an empty records list are treated the same way: the
                            // empty layout is shown and load-more is marked ended, so no further
                            // page is requested.
                            if (t == null || ListUtils.isEmpty(t.zlCommentMessagePage?.records)) {
                                showEmpty()
                                (adapter as MyMsgAdapter).loadMoreComplete()
                                (adapter as MyMsgAdapter).loadMoreEnd()
                            } else {
                                showDataLayout()
                                // The adapter is attached to rv_list here, only once a first page
                                // has data, and then receives that page as its new data.
                                this@MsgPagerFragment.view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter as MyMsgAdapter
                                (adapter as MyMsgAdapter).setNewData(t.zlCommentMessagePage?.records)
                                (adapter as MyMsgAdapter).loadMoreComplete()
                            }
                        } else {
                            // Later pages are appended; an empty page marks the end. Example with
                            // 45 records: pages 1 and 2 bring 20 each, page 3 appends 5, and page
                            // 4 comes back empty, which triggers loadMoreEnd.
                            if (t != null && !ListUtils.isEmpty(t.zlCommentMessagePage?.records)) {
                                (adapter as MyMsgAdapter).addData(t.zlCommentMessagePage?.records!!)
                                (adapter as MyMsgAdapter).loadMoreComplete()
                            } else {
                                (adapter as MyMsgAdapter).loadMoreComplete()
                                (adapter as MyMsgAdapter).loadMoreEnd()
                            }
                        }
                    }

                    // For a load-more page, pageNo is rolled back and the adapter shows its
                    // load-more failure state; a failing first page shows the empty layout.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        this@MsgPagerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo > 1) { pageNo--; (adapter as MyMsgAdapter).loadMoreFail(); return }
                        showEmpty()
                    }

                    // A CommonsException with code 404 or 444 is routed to onFailure, so it ends
                    // in the empty layout or a rollback; any other error on the first page shows
                    // the error layout.
                    override fun onError(e: Throwable) {
                        this@MsgPagerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (e is CommonsException) {
                            val errorMsg = e.msg
                            val errorCode = e.code
                            if (errorCode == 404 || errorCode == 444) {
                                onFailure(errorCode, errorMsg)
                                return
                            }
                        }
                        if (pageNo > 1) { pageNo--; (adapter as MyMsgAdapter).loadMoreFail(); return }
                        showError()
                    }
                })
    }

    /**
     * Same flow as questCommentData, but with systemMessage, the systemNoticePage records and
     * SystemMsgAdapter.
     */
    private fun questSystemData() {
        NetQuestUtils.getInstance().api.systemMessage(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<MsgDataBean>() {
                    override fun onSuccess(t: MsgDataBean?) {
                        this@MsgPagerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo == 1) {
                            if (t == null || ListUtils.isEmpty(t.systemNoticePage?.records)) {
                                showEmpty()
                                (adapter as SystemMsgAdapter).loadMoreComplete()
                                (adapter as SystemMsgAdapter).loadMoreEnd()
                            } else {
                                showDataLayout()
                                this@MsgPagerFragment.view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter as SystemMsgAdapter
                                (adapter as SystemMsgAdapter).setNewData(t.systemNoticePage?.records)
                                (adapter as SystemMsgAdapter).loadMoreComplete()
                            }
                        } else {
                            if (t != null && !ListUtils.isEmpty(t.systemNoticePage?.records)) {
                                (adapter as SystemMsgAdapter).addData(t.systemNoticePage?.records!!)
                                (adapter as SystemMsgAdapter).loadMoreComplete()
                            } else {
                                (adapter as SystemMsgAdapter).loadMoreComplete()
                                (adapter as SystemMsgAdapter).loadMoreEnd()
                            }
                        }
                    }

                    // Same rollback rule as the comment list: only pages after the first decrement
                    // pageNo.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        this@MsgPagerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (pageNo > 1) { pageNo--; (adapter as SystemMsgAdapter).loadMoreFail(); return }
                        showEmpty()
                    }

                    // Codes 404 and 444 get the failure handling; everything else on page 1 shows
                    // the error layout.
                    override fun onError(e: Throwable) {
                        this@MsgPagerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (e is CommonsException) {
                            val errorMsg = e.msg
                            val errorCode = e.code
                            if (errorCode == 404 || errorCode == 444) {
                                onFailure(errorCode, errorMsg)
                                return
                            }
                        }
                        if (pageNo > 1) { pageNo--; (adapter as SystemMsgAdapter).loadMoreFail(); return }
                        showError()
                    }
                })
    }

    /**
     * Leaves mPosition null when the fragment was created without arguments.
     */
    private fun initReceive() {
        mPosition = arguments?.getInt(EXTRA_POSITION)
    }

    /**
     * Resetting to page 1 makes the response replace the list instead of appending to it.
     */
    override fun onRefresh() {
        pageNo = 1
        initMyData()
    }

    /**
     * The increment happens before the request; the callbacks undo it if that page fails.
     */
    override fun onLoadMoreRequested() {
        pageNo++
        initMyData()
    }

    /**
     * Only the comment list reacts to taps; commentType picks the detail screen, and a type with
     * no matching branch does nothing.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (mPosition != null && mPosition == 0) {
            val data = (adapter as MyMsgAdapter).data
            //##评论类型：1-新闻 2-问答 3-动态
            when (data?.get(position)?.commentType) {

                ConstantsConfig.COMMENT_TYPE_ARTICLE -> NewsDetailActivity.start(activity!!, data?.get(position)?.subjectId)

                // The literal 4 is routed the same way as COMMENT_TYPE_QUESTION, opening the
                // question detail with the subjectId.
                ConstantsConfig.COMMENT_TYPE_QUESTION, 4 -> QuestionDetailActivity.start(activity!!, data?.get(position)?.subjectId!!)

                // Dynamic comments pass zlId as well as subjectId.
                ConstantsConfig.COMMENT_TYPE_DYNEMIC -> DynamicDetailActivity.start(activity!!, data?.get(position)?.subjectId!!, data?.get(position)?.zlId)

            }
        }
    }
}
