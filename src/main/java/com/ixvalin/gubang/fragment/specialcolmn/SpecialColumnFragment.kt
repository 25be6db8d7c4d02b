/*
 * Builds a two-section list of columns: the columns the user has subscribed to, then either all
 * columns or recommended columns. questMyZL fetches the subscriptions and starts the section 0
 * entry in the shared dataList. It then calls questHotZL, which picks its endpoint by whether
 * subscriptions came back and appends section 1. The adapter receives the list only when that
 * second request succeeds. Initial load, pull-to-refresh and EventBus messages all re-run this
 * chain, and the EventBus registration lasts only as long as the fragment's view.
 */
package com.ixvalin.gubang.fragment.specialcolmn

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.specialcolumn.SpecialColmnAdapter
import com.ixvalin.gubang.adapter.specialcolumn.SpecialColmnInnerAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.SpecialColmnBean
import com.ixvalin.gubang.bean.SpecialColmnDetailBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.OrderGotoHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpecialColumnFragment : BasePagerFragment() {

    /**
     * Created in getBaseQuickAdapter and read by the click callbacks and both request callbacks,
     * so it must exist before any request completes.
     */
    private var mAdapter: SpecialColmnAdapter? = null
    /**
     * Holds the sections in fixed order: index 0 is "我的订阅" from questMyZL, and index 1 is added by
     * questHotZL. It is cleared at the start of each questMyZL success.
     */
    private var dataList: ArrayList<SpecialColmnBean>? = ArrayList()
    /**
     * Reset to 1 on refresh and never incremented here, so each request asks for the first page of
     * pageSize (20) items.
     */
    private var pageNo = 1
    private var pageSize = 20

    companion object {
        fun newInstance(): SpecialColumnFragment {
            return SpecialColumnFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_special_column
    }

    /**
     * Registration is paired with the unregister in onDestroyView. EventBus rejects registering
     * the same subscriber twice, so this pairing lets the view be recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = SpecialColmnAdapter()
        // Only one page is ever requested, and onLoadMoreRequested ends loading at once.
        mAdapter?.setEnableLoadMore(false)
        mAdapter?.setInnerItemClick(object : SpecialColmnAdapter.OnInnerItemClickListener {
            override fun onInnerItemClick(position: Int, parentPosition: Int) {
                // parentPosition picks the section and position picks the column inside it. For
                // example, parentPosition 0 and position 2 opens the third subscribed column.
                val id = mAdapter?.data?.get(parentPosition)?.dataList?.get(position)?.id
                SpecialColumnNewDetailActivity.start(activity!!, id!!)
            }

        })
        mAdapter?.setMyClickListener(object : SpecialColmnInnerAdapter.MyClickListener {
            override fun orderClick(position: Int) {
                // An empty session id means the user is not signed in, so the sign-in screen opens
                // and no order is started.
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(activity!!, Bundle())
                    return
                }

                // Reads the column from section index 1, the section built by questHotZL, and uses
                // position as the index into that section's columns.
                OrderGotoHelper.goToOrder(activity!!, mAdapter?.data?.get(1)?.dataList?.get(position)?.zlType!!, mAdapter?.data?.get(1)?.dataList?.get(position)?.id!!)

            }

        })
        return mAdapter
    }

    /**
     * Both message kinds reload the whole list. The MAIN thread mode is needed because questMyZL
     * shows loading and touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        val what = msg.what
        if (what == msg.WHAT_ORDER_SUCCESS) {
            questMyZL()
        } else if (what == msg.WHAT_REFRESH_MAIN) {
            questMyZL()
        }
    }

    /**
     * 跳转订购
     */
    private fun questOrder(id: Int?) {
        RechargeZlOrderActivity.start(activity!!, id!!)
    }

    override fun initView() {
        super.initView()
        // Runs after super.initView so that getView() can already return the inflated layout used
        // by initClick.
        initClick()
    }

    private fun initClick() {
        val view = getView()?.findViewById<CommonTileView>(R.id.title_view)
        if (view != null) {
            view.setLeftClick(View.OnClickListener {
                // The left button of the title bar opens search, passing the constant for the
                // special-column search position.
                SearchActivity.start(context!!, ConstantsConfig.SEARCH_SPECIALCOLMN_POSITION)
            })

        }
    }

    override fun initData() {
        questMyZL()
    }

    //请求我订阅的专栏
    private fun questMyZL() {
        // The spinner stays visible through both chained requests. It is hidden on failure of
        // either request, or on success of questHotZL, but not on success of questMyZL.
        showLoading()
        NetQuestUtils.getInstance().api.myZl(pageNo, pageSize)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                        // Clearing first keeps repeated reloads from stacking duplicate sections
                        // onto the list.
                        dataList?.clear()
                        val sectionBean = SpecialColmnBean()
                        val columnList = ArrayList<SpecialColmnDetailBean>()
                        sectionBean?.itemName = "我的订阅"
                        // A null response or empty records still yields an empty "我的订阅" section,
                        // so that header always occupies index 0.
                        sectionBean.dataList = if (t == null || ListUtils.isEmpty(t.records)) {
                            columnList
                        } else {
                            t.records!!
                        }
                        dataList?.add(sectionBean)
                        // The second request starts only after the first succeeds. For example, 3
                        // subscribed records gives true and loads all columns, while 0 records
                        // gives false and loads recommended ones.
                        questHotZL(t != null && !ListUtils.isEmpty(t.records))

                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                    }

                })

    }

    //有订阅时请求全部专栏，否则请求推荐专栏
    private fun questHotZL(hasAttention: Boolean) {
        NetQuestUtils.getInstance().api.hotZl(pageNo, pageSize)
        // The same flag also chooses the section title below, so the endpoint and the title always
        // match.
        val observable = if (hasAttention) {
            NetQuestUtils.getInstance().api.allZl(pageNo, pageSize)
        } else {
            NetQuestUtils.getInstance().api.hotZl(pageNo, pageSize)
        }

        observable.compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                        hideLoading()
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                        val sectionBean = SpecialColmnBean()
                        var columnList = ArrayList<SpecialColmnDetailBean>()
                        if (hasAttention) {
                            sectionBean?.itemName = "全部专栏"
                        } else {
                            sectionBean?.itemName = "推荐专栏"
                        }


                        // Only records whose zlSubscribeType is 1 or 3 are kept. For example,
                        // records with types 1, 2 and 3 produce a section of 2 items. A null or
                        // empty response gives an empty section.
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            t?.records?.forEach {
                                if (it.zlSubscribeType == 1 || it.zlSubscribeType == 3) {
                                    columnList.add(it)
                                }
                            }
                        } else {
                            columnList = ArrayList<SpecialColmnDetailBean>()
                        }

                        sectionBean.dataList = columnList
                        dataList?.add(sectionBean)
                        // The adapter is reattached on each success before setNewData hands it
                        // both sections, index 0 then index 1.
                        view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                        mAdapter?.setNewData(dataList)
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(false)
                    }

                })
    }

    private fun initListData() {
        dataList?.clear()
        for (i in 0..1) {
            val sectionBean = SpecialColmnBean()

            val columnList = ArrayList<SpecialColmnDetailBean>()
            if (i == 0) {
                sectionBean?.itemName = "我的订阅"
            } else {
                sectionBean?.itemName = "推荐专栏"
            }
            for (j in 0..5) {
                val columnBean = SpecialColmnDetailBean()
                columnBean.hasOrder = i == 1
                columnBean.hasLastTime = i == 5
                columnBean.hasMsg = j == 0 && i == 0
                columnBean.userName = "测试" + (j + 1)
                columnList.add(columnBean)
            }

            sectionBean.dataList = columnList

            dataList?.add(sectionBean)
        }

    }



    /**
     * Item clicks are handled by the adapter's inner-item and order listeners set in
     * getBaseQuickAdapter, not here.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    override fun onRefresh() {
        // Refresh restarts from page 1 and reruns the full two-request chain, which also stops the
        // swipe indicator when it finishes or fails.
        pageNo = 1
        questMyZL()

    }

    override fun onLoadMoreRequested() {
        // Completing and then ending load-more at once shows there are no further pages.
        mAdapter?.loadMoreComplete()
        mAdapter?.loadMoreEnd()
    }
}
