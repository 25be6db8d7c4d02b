/*
 * Shows the 积分规则 screen as a fixed list built from the IntegrationBean passed in the intent.
 * Pull-to-refresh and load-more are both turned off, and refresh and item taps do nothing.
 * loadData reads the bean into dataList and then hands that list to the adapter created in
 * getBaseQuickAdapter.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.IntegrationRegularOutAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.IntegrationBean

class RegularIntegrationActivity : BasePagerActivity() {

    private var integrationBean: IntegrationBean? = null

    private var mAdapter: IntegrationRegularOutAdapter? = null

    private var dataList = ArrayList<IntegrationBean>()

    companion object {
        val EXTRA_INTEGRATION_BEAN = "extra_integration_bean"
        fun start(context: Context, integrationBean: IntegrationBean?) {
            val intent = Intent(context, RegularIntegrationActivity::class.java)
            // A null bean is still passed through.
            intent.putExtra(EXTRA_INTEGRATION_BEAN, integrationBean)
            context.startActivity(intent)
        }
    }

    /**
     * The adapter is kept in mAdapter so that initList and onLoadMoreRequested act on this same
     * instance.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = IntegrationRegularOutAdapter()
        mAdapter?.setEnableLoadMore(false)
        return mAdapter
    }

    override fun initView() {
        super.initView()
        // Pull-to-refresh is switched off to match the empty onRefresh below.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isEnabled = false
        mTitleView?.setTitle("积分规则")
    }

    override fun loadData() {
        super.loadData()
        initReceive()
        // initReceive runs first so that dataList is already filled when it is given to the
        // adapter.
        initList()
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
        mAdapter?.setNewData(dataList)
    }

    private fun initReceive() {
        // The nullable cast lets a missing or null extra give null; in that case the list stays
        // empty.
        integrationBean = intent?.getSerializableExtra(EXTRA_INTEGRATION_BEAN) as IntegrationBean?
        if (integrationBean!= null){
            dataList?.clear()
            // The received bean is added to the list twice
            for (index in 0..1){
                dataList?.add(integrationBean!!)
            }
        }
    }

    override fun onRefresh() {
    }

    override fun onLoadMoreRequested() {
        // Finishes any load-more request and ends paging at once, with the load-more footer
        // hidden.
        mAdapter?.loadMoreComplete()
        mAdapter?.loadMoreEnd(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
}
