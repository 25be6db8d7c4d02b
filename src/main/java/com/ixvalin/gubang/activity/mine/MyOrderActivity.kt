/*
 * Shows the user's paged list of column subscription records below a header grid of recommended
 * columns, and opens a detail screen for a tapped record. onCreate builds the header first so
 * getBaseQuickAdapter can attach it. loadData registers with EventBus and calls onRefresh, which
 * resets pageNo to 1 and sends both the record request and the header request. onLoadMoreRequested
 * advances pageNo. The record callbacks use pageNo to choose between replacing and appending, and
 * roll it back when a later page fails. EventBus registration in loadData is paired with
 * unregistration in onDestroy.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.OrderTopAdapter
import com.ixvalin.gubang.adapter.order.MyZlOrderAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.SpecialColmnDetailBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.order.MyZlOrderBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderActivity : BasePagerActivity() {


    companion object {

        /**
         * Key under which start stores the caller's Bundle in the Intent; the private setter lets
         * other code read it but not reassign it.
         */
        var EXTRA_BUNDLE = "extra_bundle"
            private set

        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, MyOrderActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Subscription-record adapter, recreated on each getBaseQuickAdapter call; the record
     * callbacks attach it to rv_list and fill it.
     */
    var mAdapter: MyZlOrderAdapter? = null

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_zl_order
    }

    /**
     * 1-based page of records; onRefresh resets it to 1, onLoadMoreRequested increments it, and a
     * failed later page decrements it so that page is requested again.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var zlId: Int? = 0


    /**
     * Header holding the two-column grid of recommended columns; built once in initHeadView and
     * moved onto each new adapter.
     */
    private var headView: View? = null
    private var rcOrder: RecyclerView? = null
    private var hotAdapter: OrderTopAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Builds the header before super.onCreate, so headView is already set if the base class
        // calls getBaseQuickAdapter during its own creation.
        initHeadView()
        super.onCreate(savedInstanceState)
    }


    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = MyZlOrderAdapter()
        // Detach the header from any previous parent before attaching it to the new adapter
        if (headView != null && headView!!.parent != null) {
            (headView!!.parent as ViewGroup).removeView(headView)
        }
        mAdapter?.addHeaderView(headView)
        return mAdapter
    }

    override fun loadData() {
        super.loadData()
        // Pairs with the unregister call in onDestroy; from here on, matching events reload the
        // screen.
        EventBus.getDefault().register(this)
        mTitleView?.setTitle(resources.getString(R.string.mine_zl_order))
        onRefresh()
    }

    /**
     * Both the special-order event and the main-refresh event reload page 1 and the header grid on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        when (msg.what) {
            msg.WHAT_SPECIAL_ORDER -> {
                onRefresh()
            }
            msg.WHAT_REFRESH_MAIN -> {
                onRefresh()
            }
        }
    }

    override fun initView() {
        super.initView()
    }

    private fun initHeadView() {
        // Inflated without a parent because getBaseQuickAdapter attaches it to the adapter's
        // header later.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_order_new_head, null)
        rcOrder = headView?.findViewById(R.id.rcOrder)
        // Two columns match the two items the header request asks for, so the grid shows one row.
        rcOrder?.layoutManager = GridLayoutManager(this, 2)

        hotAdapter = OrderTopAdapter()
        hotAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                // An empty session id means nobody is signed in, so the tap opens sign-in instead
                // of the column detail.
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@MyOrderActivity, Bundle())
                } else {
                    SpecialColumnNewDetailActivity.start(this@MyOrderActivity, hotAdapter?.data?.get(position)?.id!!)
                }
            }
        }
    }

    private fun initMyData() {
        // Requests page pageNo with 20 records per page; the callbacks below branch on pageNo to
        // decide what to do with the result.
        NetQuestUtils.getInstance().api.zlSubscribeRecord(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<MyZlOrderBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<MyZlOrderBean>>?) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Page 1 replaces the whole list. With no records, it shows the empty
                        // page, clears the adapter and calls loadMoreEnd so no second page is
                        // requested.
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showPageDataLayout()
                                // The adapter is set on the list again for each first-page result,
                                // both with data and without.
                                findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            } else {
                                showPageEmpty()
                                findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                                mAdapter?.setNewData(ArrayList())
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        } else {
                            // Later pages append. For example, with 45 records, pages 2 and 3 add
                            // 20 and 5. Page 4 comes back empty and calls loadMoreEnd, which stops
                            // further paging.
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            } else {
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // A failed later page moves pageNo back, for example from 3 to 2, so the
                        // next load-more asks for page 3 again. Only a failed first page falls
                        // through to the empty page.
                        if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                        showPageEmpty()
                    }


                    override fun onError(e: Throwable) {
                        // A later page: super.onError hands it to onFailure, which rolls it back.
                        if (pageNo > 1) return super.onError(e)
                        super.onError(e)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        showPageError()
                    }
                })
    }

    override fun onRefresh() {
        // Resetting to 1 makes the record callbacks replace the list instead of appending to it.
        pageNo = 1
        initMyData()
        // true selects the priority-column request for the header grid.
        questHotZL(true)
    }

    private fun questHotZL(hasAttention: Boolean) {
        NetQuestUtils.getInstance().api.hotZl(pageNo, pageSize)
        // hasAttention chooses between priorityZl and hotZl. Both ask for page 1 with 2 items,
        // independent of pageNo.
        var observable = if (hasAttention) {
            NetQuestUtils.getInstance().api.priorityZl(1, 2)
        } else {
            NetQuestUtils.getInstance().api.hotZl(1, 2)
        }

        observable.compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                        // Only the header request hides the loading indicator, on success, failure
                        // and error alike.
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // An empty or null result leaves the grid as it was.
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            rcOrder?.adapter = hotAdapter
                            hotAdapter?.setNewData(t.records)
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }
                })
    }

    override fun onLoadMoreRequested() {
        // initMyData sees pageNo above 1 and therefore appends the result.
        pageNo += 1
        initMyData()
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val bundle = Bundle()
        // Passes the tapped record as a Serializable under EXTRA_MY_ZL_BEAN, inside the bundle
        // that start puts under EXTRA_BUNDLE. MyOrderDetailActivity reads it back along the same
        // two keys.
        bundle.putSerializable(MyOrderDetailActivity.EXTRA_MY_ZL_BEAN, mAdapter?.data?.get(position))
        MyOrderDetailActivity.start(this@MyOrderActivity, bundle)
    }


    override fun showPageEmpty() {
        super.showPageEmpty()
        // Keeps swipeLayout visible so pull-to-refresh still works from the empty state; the next
        // two lines set this screen's empty image and no-records text.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout)?.setImgDrawable(ContextCompat.getDrawable(this, R.mipmap.img_order_empty))
        findViewById<CommonEmptyView>(R.id.base_page_empty_layout)?.setContentText("暂无订阅记录～")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
