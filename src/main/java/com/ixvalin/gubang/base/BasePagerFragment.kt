/*
 * Builds a paged list fragment that mirrors BasePagerActivity. It supplies fragment_base_pager as
 * its layout and sets up refresh, list and adapter in initView, with this fragment as the refresh,
 * load-more and item-click listener. Every view lookup goes through requireView, and initRefresh
 * also uses requireContext. These calls throw if the fragment has no view or is not attached, so
 * initView and the show* methods must only run while the view exists. showEmpty, showError and
 * showDataLayout switch between the list, error and empty views.
 */
package com.ixvalin.gubang.base

import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.CustomLoadMoreView
import com.ixvalin.gubang.R

/**
 * Description:带分页的基类
 *
 */
abstract class BasePagerFragment : BaseFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    override fun getLayoutId() = R.layout.fragment_base_pager
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Refresh setup runs before adapter setup, the same order as in the activity base.
     */
    override fun initView() {
        initRefresh()
        initAdapter()
    }

    /**
     * Open, so subclasses can replace the refresh or list setup; an override that skips it leaves
     * linearLayoutManager null.
     */
    open fun initRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = linearLayoutManager
    }

    /**
     * A null adapter skips all of the configuration below.
     */
    open fun initAdapter() {
        val mAdapter = getBaseQuickAdapter()

        mAdapter?.setEnableLoadMore(true)
        mAdapter?.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        // Load-more is bound to this fragment's rv_list, so reaching its end calls
        // onLoadMoreRequested here.
        mAdapter?.setOnLoadMoreListener(this, requireView().findViewById(R.id.rv_list))
        mAdapter?.setLoadMoreView(CustomLoadMoreView())
        mAdapter?.onItemClickListener = this
    }

    open fun showEmpty() {
        // Returns early only when the host activity exists and is finishing; with no activity it
        // goes on and requireView decides.
        if (activity != null && activity!!.isFinishing) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        requireView().findViewById<CommonErrorView>(R.id.error_layout)?.visibility = View.GONE
        requireView().findViewById<CommonEmptyView>(R.id.empty_layout)?.visibility = View.VISIBLE
        // Replaces the empty view's text every time the empty state is shown.
        requireView().findViewById<CommonEmptyView>(R.id.empty_layout)?.setContentText("当前选择暂无数据，换一个试试!")
    }

    open fun showError() {
        if (activity != null && activity!!.isFinishing) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        requireView().findViewById<CommonErrorView>(R.id.error_layout)?.visibility = View.VISIBLE
        requireView().findViewById<CommonEmptyView>(R.id.empty_layout)?.visibility = View.GONE
        // Retry on the error view calls onRefresh, the same path as a pull-down refresh.
        requireView().findViewById<CommonErrorView>(R.id.error_layout)?.setBtnClickListener {
            onRefresh()
        }
    }

    open fun showDataLayout() {
        if (activity != null && activity!!.isFinishing) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.VISIBLE
        requireView().findViewById<CommonErrorView>(R.id.error_layout)?.visibility = View.GONE
        requireView().findViewById<CommonEmptyView>(R.id.empty_layout)?.visibility = View.GONE
    }

    /**
     * Subclasses return their list adapter; null disables load-more and click wiring.
     */
    protected abstract fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>?
}
