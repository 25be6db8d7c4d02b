/*
 * Builds a paged list screen on BaseActivity's shell path. getLayoutId returns -1, so onCreate
 * inflates activity_base_pager into the shell container and then calls initView. initView sets up
 * the refresh layout and the list, then configures the subclass adapter, with this activity as the
 * refresh, load-more and item-click listener. loadData is empty, so requests start from the
 * subclass's onRefresh and onLoadMoreRequested. The showPage* methods switch between list, page
 * error and page empty views inside the child layout.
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
abstract class BasePagerActivity : BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * -1 forces the shell layout so the pager layout below is inflated into the shell container.
     */
    override fun getLayoutId() = -1

    override fun getChildContentLayoutId() = R.layout.activity_base_pager


    /**
     * Runs from BaseActivity.onCreate after the pager layout is inflated, so the views found here
     * exist. Refresh setup comes before the adapter.
     */
    override fun initView() {
        initRefresh()
        initAdapter()
    }

    private fun initRefresh() {
        // Pull-to-refresh calls this activity's onRefresh, which the subclass supplies.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(ContextCompat.getColor(baseContext, R.color.colorAccent))
        // The manager is kept in a field so subclasses can read list positions from it.
        linearLayoutManager = LinearLayoutManager(baseContext)
        val rvList = findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = linearLayoutManager
    }

    /**
     * If getBaseQuickAdapter returns null, every step is skipped and the list gets no load-more or
     * click handling.
     */
    fun initAdapter() {
        val baseAdapter = getBaseQuickAdapter()
        baseAdapter?.setEnableLoadMore(true)
        baseAdapter?.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        // Binds load-more to rv_list, so scrolling that list near its end calls
        // onLoadMoreRequested on this activity.
        baseAdapter?.setOnLoadMoreListener(this, findViewById(R.id.rv_list))
        baseAdapter?.setLoadMoreView(CustomLoadMoreView())
        baseAdapter?.onItemClickListener = this
    }

    /**
     * Empty by design here; subclasses start loading through onRefresh or their own override.
     */
    override fun loadData() {
    }

    /**
     * These page-level views live inside activity_base_pager and are separate from BaseActivity's
     * shell empty and error views.
     */
    open fun showPageEmpty() {
        if (isFinishing) return
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.GONE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.VISIBLE
    }

    open fun showPageError() {
        if (isFinishing) return
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.VISIBLE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.GONE
        // Sets the retry handler again on each call; retry runs the same onRefresh path as a
        // pull-down.
        findViewById<CommonErrorView>(R.id.base_page_error_layout).setBtnClickListener {
            onRefresh()
        }
    }

    open fun showPageDataLayout() {
        if (isFinishing) return
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
        findViewById<CommonErrorView>(R.id.base_page_error_layout).visibility = View.GONE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout).visibility = View.GONE
    }

    /**
     * May return null, which disables the adapter setup above.
     */
    protected abstract fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>?
}
