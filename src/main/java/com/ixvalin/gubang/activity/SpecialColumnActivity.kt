/*
 * Shows a two-section list of columns, the user's subscriptions followed by recommended columns,
 * and lets the user open a column or subscribe to one. The list is rebuilt by two chained
 * requests, myZl and then allZl, and only the second request hands the finished list to the
 * adapter. The first load, a pull to refresh and an order-success event all restart that chain at
 * page 1 through questMyZL. A subscribe tap needs a session: paid columns open an order screen,
 * while free ones are subscribed here and the list is reloaded. The activity listens on the
 * default EventBus from initView until onDestroy, so onMessageEvent only fires in that window.
 */
package com.ixvalin.gubang.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.specialcolumn.SpecialColmnAdapter
import com.ixvalin.gubang.adapter.specialcolumn.SpecialColmnInnerAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.SpecialColmnBean
import com.ixvalin.gubang.bean.SpecialColmnDetailBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpecialColumnActivity : BasePagerActivity() {

    companion object {

        /**
         * Starts the screen with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, SpecialColumnActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mAdapter:SpecialColmnAdapter?=null
    /**
     * Holds the sections in display order; questMyZL replaces it with a new list and questHotZL
     * passes it to the adapter.
     */
    private var dataList:ArrayList<SpecialColmnBean>? = ArrayList()
    private var pageNo = 1
    /**
     * Load more is disabled and pageNo is only ever set to 1 here, so each load asks for one page
     * of up to 100 columns.
     */
    private var pageSize = 100


    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter=SpecialColmnAdapter()
        mAdapter?.setEnableLoadMore(false)
        //专栏详情
        mAdapter?.setInnerItemClick(object : SpecialColmnAdapter.OnInnerItemClickListener{
            override fun onInnerItemClick(position: Int, parentPosition: Int) {
                // parentPosition picks the section and position picks the column within it; both
                // must be valid and the id non-null, or the !! throws.
                SpecialColumnNewDetailActivity.start(this@SpecialColumnActivity,mAdapter?.data?.get(parentPosition)?.dataList?.get(position)?.id!!)
            }

        })
        //订阅
        mAdapter?.setMyClickListener(object : SpecialColmnInnerAdapter.MyClickListener{
            override fun orderClick(position: Int) {
                // Without a session id the user is sent to sign in and no subscription is
                // attempted.
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(this@SpecialColumnActivity, Bundle())
                    return
                }
                // Subscribe taps read from section index 1, the recommended section that
                // questHotZL appends after 我的订阅 at index 0.
                val mId= mAdapter?.data?.get(1)?.dataList?.get(position)?.id
                val sourceType=mAdapter?.data?.get(1)?.dataList?.get(position)?.zlType
                // zlType 1 opens the paid order screen and 2 subscribes for free; any other value
                // does nothing.
                when(sourceType){
                    1-> questOrder(mId)
                    2->questFreeOrder(mId)
                }

            }
        })

        return mAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // Only order-success events reload the list; other what values are ignored, including the
        // WHAT_REFRESH_MAIN that questFreeOrder posts. MAIN delivery lets onRefresh touch views.
        if (msg.what == msg.WHAT_ORDER_SUCCESS) {
            onRefresh()
        }
    }

    private fun questOrder(id: Int?) {
        RechargeZlOrderActivity.start(this@SpecialColumnActivity,id!!)
    }

    private fun questFreeOrder(id: Int?) {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        // On success the other screens are told to refresh, a toast is shown and questMyZL reloads
        // this list, showing the loading view again. On failure or error, the base subscriber's
        // handling runs first and then loading is hidden.
        api.subscribeForFree(id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        MessageEvent().apply {
                            what = WHAT_REFRESH_MAIN
                            msg = "订阅成功"
                            EventBus.getDefault().post(this)
                        }
                        ToastUtils.showShort(this@SpecialColumnActivity,"免费订阅成功")
                        questMyZL()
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

    override fun initView() {
        super.initView()
        // This must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        mTitleView?.setTitle("专栏")
    }

    override fun loadData() {
        super.loadData()
        // Page 1 is reset before every reload so the list starts from the first page.
        pageNo=1
        questMyZL()
    }

    /**
     * 我的订阅
     */
    private fun questMyZL() {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        api.myZl(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {
                    // The list is rebuilt in two chained requests. This one starts a new dataList
                    // (the adapter keeps showing the old one) and adds the 我的订阅 section;
                    // questHotZL then appends the second section and only
                    // then hands the list to the adapter. Loading stays visible until the second
                    // request finishes.
                    override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                        // The spinner stops here, but the new list only appears once questHotZL
                        // succeeds.
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing=false
                        dataList = ArrayList()
                        //我的订阅
                        val fastReadBean = SpecialColmnBean()
                        fastReadBean.itemName="我的订阅"
                        // A null response or empty records still yields the section with an empty
                        // list, so its header keeps showing.
                        fastReadBean.dataList=if (t!=null&&!ListUtils.isEmpty(t.records)) t.records else ArrayList()
                        dataList?.add(fastReadBean)

                        // Passing true makes questHotZL request allZl instead of hotZl.
                        questHotZL(true)

                    }

                    // A failure here ends the chain: questHotZL is not called and the adapter
                    // keeps showing the previous list.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing=false
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing=false
                        hideLoading()
                    }
                })
    }

    /**
     * hasAttention 是否已经关注过
     */
    private fun questHotZL(hasAttention:Boolean) {
        val api=NetQuestUtils.getInstance().api
        var observable = api.hotZl(pageNo,pageSize)

        // true requests allZl and false requests hotZl.
        observable = if (hasAttention)  api.allZl(pageNo,pageSize) else api.hotZl(pageNo,pageSize)
        observable.compose(RxRequest.handleResult()).subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {
            override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                hideLoading()
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing=false
                //推荐专栏
                val fastReadBean = SpecialColmnBean()
                var detailList = ArrayList<SpecialColmnDetailBean>()
                if (hasAttention)  fastReadBean.itemName = "推荐专栏" else  fastReadBean.itemName = "推荐专栏"

                // Only columns with zlSubscribeType 1 or 3 are kept; for example, records of types
                // 1, 2 and 3 leave two entries.
                if (t!=null&&!ListUtils.isEmpty(t.records)){
                    t.records?.forEach { item->
                        if (item.zlSubscribeType==1||item.zlSubscribeType==3){
                            detailList.add(item)
                        }
                    }
                }else{
                    detailList=ArrayList()
                }
                fastReadBean.dataList = detailList
                dataList?.add(fastReadBean)
                // setNewData replaces the adapter's contents with the rebuilt two-section list.
                findViewById<RecyclerView>(R.id.rv_list)?.adapter=mAdapter
                mAdapter?.setNewData(dataList)
            }

            // dataList now holds only the 我的订阅 section, but the adapter is not updated, so the old
            // list stays on screen.
            override fun onFailure(errorCode: Int, errorMsg: String) {
                super.onFailure(errorCode, errorMsg)
                hideLoading()
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing=false
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing=false
            }
        })
    }

    private fun initListData() {
        dataList?.clear()
        for (i in 0 until 2) {
            val fastReadBean = SpecialColmnBean()
            val detailList = ArrayList<SpecialColmnDetailBean>()
            if (i == 0) {
                fastReadBean.itemName = "我的订阅"
            } else {
                fastReadBean.itemName = "推荐专栏"
            }
            for (j in 0 until 6) {
                val fastReadDetailBean = SpecialColmnDetailBean()
                fastReadDetailBean.hasOrder= i==1
                fastReadDetailBean.hasLastTime= i==5
                fastReadDetailBean.hasMsg = i == 0 && j == 0
                fastReadDetailBean.userName="测试${j+1}"
                detailList.add(fastReadDetailBean)
            }
            fastReadBean.dataList = detailList
            dataList?.add(fastReadBean)
        }
    }

    override fun onRefresh() {
        pageNo=1
        questMyZL()
    }

    override fun onLoadMoreRequested() {
        // Any load-more request is completed and ended at once, so no further page is fetched.
        mAdapter?.loadMoreComplete()
        mAdapter?.loadMoreEnd()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
