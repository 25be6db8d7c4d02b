/*
 * Shows a paged list of questions for one article category inside a view pager. newInstance stores
 * a position and a category bean in the arguments, and initData reads them back before initMyData
 * requests page pageNo of size pageSize for that category's id. Pull-to-refresh and a matching
 * MessageEvent both reset pageNo to 1 and reload, while load-more increments it. The response
 * callbacks then replace, append or end the adapter's data. EventBus registration in onCreateView
 * is paired with unregistration in onDestroyView.
 */
package com.ixvalin.gubang.fragment.question

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.base.LibConstant
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.adapter.question.QuestionAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticleClassify
import com.ixvalin.gubang.bean.mine.QuestionBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionViewPagerFragment : BasePagerFragment() {
    companion object {
        val EXTRA_POSITION = "extra_position"
        val EXTRA_QUESTION_BEAN = "extra_question_bean"
        /**
         * The values go into arguments, which Android restores when it recreates the fragment, and
         * initReceive reads them back from there.
         */
        fun newInstance(position: Int, bean: zlArticleClassify): QuestionViewPagerFragment {
            val fragment = QuestionViewPagerFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            bundle.putSerializable(EXTRA_QUESTION_BEAN, bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var adapter: QuestionAdapter? = null
    /**
     * 1-based page counter shared by refresh, load-more and the request. onError rolls it back by
     * one after a failed load-more, so the next attempt asks for the same page again.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var position: Int? = 0
    private var bean: zlArticleClassify? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration is paired with unregister in onDestroyView, because the request callbacks
        // and initMyData dereference view with !!.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Row callbacks look up the item at the clicked index in the adapter's current data, so the
     * index must match what is currently shown.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = QuestionAdapter(false)
        adapter?.setMyItemClickListener(object :
            QuestionAdapter.MyItemClickListener {
            override fun itemContentClick(position: Int) {
                // Throws if the item's id is null.
                QuestionDetailActivity.start(activity!!, adapter?.getData()?.get(position)?.id!!)
            }

            override fun itemDeleteClick(position: Int) {

            }

            override fun bankCodeClick(position: Int) {
                // TextUtils.isEmpty treats both null and "" as empty, so the code detail screen
                // only opens when stockLabelCodeArr has text.
                if (!TextUtils.isEmpty(adapter?.getData()?.get(position)?.stockLabelCodeArr)) {
                    CodeDetailActivity.start(
                        activity!!,
                        adapter?.getData()?.get(position)?.stockLabelCodeArr!!
                    )
                }
            }
        })
        return adapter
    }

    override fun initData() {
        initReceive()
        initMyData()
        initClick()
    }

    private fun initReceive() {
        val arg = arguments
        position = arg?.getInt(EXTRA_POSITION)
        // If the arguments are missing, bean stays null and initMyData throws at bean?.id!!.
        bean = arg?.getSerializable(EXTRA_QUESTION_BEAN) as zlArticleClassify?

    }

    private fun initClick() {

    }

    //刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // Only WHAT_SELECT_MY_QUESTION reloads from the first page; all other event types are
        // ignored.
        if (msg.what == msg.WHAT_SELECT_MY_QUESTION) {
            pageNo = 1
            initMyData()
        }
    }

    private fun initMyData() {
        // The subscription's disposable is added to mDisposables as soon as the request is
        // subscribed.
        NetQuestUtils.getInstance().api.questionList(pageNo, pageSize, bean?.id!!, -1)
            .compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<QuestionBean>>?>() {
                override fun onSuccess(t: ResponseBase<ArrayList<QuestionBean>>?) {
                    view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                    // On page 1, a non-empty result replaces the data and reattaches the adapter
                    // to rv_list. A null or empty result shows the empty layout and marks
                    // load-more as ended, so zero records on the first page leave only the empty
                    // view.
                    if (pageNo == 1) {//刷新
                        if (t != null && !ListUtils.isEmpty(t?.records)) {
                            showDataLayout()
                            view!!.findViewById<RecyclerView?>(R.id.rv_list)
                                ?.setAdapter(adapter)
                            adapter?.setNewData(t.records)
                            adapter?.loadMoreComplete()
                        } else {
                            showEmpty()
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        }
                    } else {//加载更多
                        // On later pages, records are appended. If page 3 returns zero records,
                        // load-more is marked ended and the existing rows stay.
                        if (t != null && !ListUtils.isEmpty(t?.records)) {
                            adapter?.addData(t.records!!)
                            adapter?.loadMoreComplete()
                        } else {
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        }
                    }
                }

                // The empty layout is shown here whatever pageNo is, so a failure during load-more
                // also switches to the empty view, and pageNo is not rolled back.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeLayout)
                        ?.setRefreshing(false)
                    showEmpty()
                }

                override fun onError(e: Throwable) {
                    if (e is CommonsException) {
                        // These three codes show the empty layout rather than the error layout,
                        // and they leave pageNo unchanged.
                        if (e.code == LibConstant.FORCE_LOGIIN || e.code == 404 || e.code == 444) {
                            view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeLayout)
                                ?.setRefreshing(false)
                            showEmpty()
                        } else {
                            view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeLayout)
                                ?.setRefreshing(false)
                            // If a load-more from page 2 fails, pageNo drops back to 1, the
                            // adapter shows its load failure state and the list stays. A failure
                            // on page 1 shows the error layout instead.
                            if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                            showError()
                        }
                    } else {
                        view!!.findViewById<SwipeRefreshLayout?>(R.id.swipeLayout)
                            ?.setRefreshing(false)
                        if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                        showError()
                    }
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }


    override fun onRefresh() {
        // Pull-to-refresh always restarts from the first page.
        pageNo = 1
        initMyData()
    }

    override fun onLoadMoreRequested() {
        // pageNo is incremented before the request, and onError undoes it on most failures.
        pageNo++
        initMyData()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
