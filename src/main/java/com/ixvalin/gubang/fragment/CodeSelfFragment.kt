/*
 * Shows the user's selected stocks as a paged, sortable list with a header row, fetching each page
 * from the codeSelf API. Tapping the price or change-percentage header sets sortStr and direction,
 * updates the triangle icons and restarts from page one, while load-more appends later pages in
 * the same order. An EventBus message sets the shared hasShowItemPop flag when an item popup
 * opens, and the next touch on the page or list then clears every item's popup. Each response
 * switches among the data, empty and error layouts, and hasData decides whether showing the
 * fragment again reloads it.
 */
package com.ixvalin.gubang.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.AddCodeSelfActivity
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.adapter.CodeSelfAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.CodeSelfBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 自选股
 */
class CodeSelfFragment : BasePagerFragment() {

    /**
     * Inflated once in onCreate and reused as the adapter header each time getBaseQuickAdapter
     * builds a new adapter.
     */
    var headView:View? = null
    var mAdapter:CodeSelfAdapter? = null

    var hasData = false
    /**
     * One-based page sent to the API. onRefresh resets it to 1, onLoadMoreRequested increments it,
     * and onSuccess checks for 1 to decide between replacing and appending rows.
     */
    var pageNo = 1
    var pageSize = 20
    /**
     * True while some item has its popup open, so touches elsewhere know to close it.
     */
    private var hasShowItemPop = false

    val SORT_TYPE_STICK = "stick"
    val SORT_TYPE_SINCREPER = "increPer"
    val SORT_TYPE_NOWPRI = "nowPri"

    val DIRECTION_TYPE_ASC = "ASC"
    val DIRECTION_TYPE_DESC = "DESC"

    /**
     * Sent with sortStr on every page request. A header tap changes both and reloads from page 1.
     */
    var direction = DIRECTION_TYPE_DESC //升序降序 ASC DESC 默认降序


    /**
     * Stays on the stick order until a price or change-percentage header is tapped.
     */
    var sortStr = SORT_TYPE_STICK

    var priceTv:RelativeLayout?= null
    var increPerTv:RelativeLayout?= null
    var priceUp:TextView? = null
    var priceDown:TextView? = null
    var increPerUp:TextView? = null
    var increPerDown:TextView? = null
    /**
     * For each column, true means the next tap sorts ascending. Tapping one column resets the
     * other's flag, so at most one is true.
     */
    private var isPriceUp = false
    private var isIncreUp = false

    companion object {
        fun newInstance(): CodeSelfFragment {
            return CodeSelfFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_code_self
    }

    /**
     * The header is inflated with a null parent so it can later be attached to the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initHeadView()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        // Paired with unregister in onDestroyView so each view lifetime registers once, because
        // EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Runs on the main thread, so it can reload the list and set the flag directly. Any other what
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        if (msg.what == msg.WHAT_REFRESH_SELF) {
            onRefresh()
        }else if (msg.what == msg.WHAT_SHOW_POP){
            hasShowItemPop = true
        }
    }

    private fun initHeadView(){
        headView = LayoutInflater.from(context).inflate(R.layout.layout_code_self_head, null)
        priceTv = headView?.findViewById<RelativeLayout>(R.id.tv_price)
        increPerTv = headView?.findViewById<RelativeLayout>(R.id.tv_increPer)
        priceUp = headView?.findViewById<TextView>(R.id.img_price_up)
        priceDown = headView?.findViewById<TextView>(R.id.img_price_down)
        increPerUp = headView?.findViewById<TextView>(R.id.img_ncrePer_up)
        increPerDown = headView?.findViewById<TextView>(R.id.img_ncrePer_down)

        // Passing the current flag as the direction makes taps alternate: the first tap sorts
        // descending and sets isPriceUp, and the second sorts ascending and clears it.
        priceTv?.setOnClickListener {
            setPirceBtnUpState(isPriceUp)
        }

        increPerTv?.setOnClickListener {
            setBtnUpState(isIncreUp)
        }

        // A tap on the header's own background only closes an open item popup.
        headView?.setOnClickListener {
            if (hasShowItemPop){
                dissItemPop()
            }

        }
    }

    /**
     * Selects nowPri sorting, highlights the triangle for the chosen direction, clears the
     * change-percentage highlight and reloads page 1. Example: with isPriceUp false, the tap sends
     * DESC, selects the down triangle and sets isPriceUp true, so the next tap sends ASC.
     */
    private fun setPirceBtnUpState(ascending: Boolean) {
        sortStr = SORT_TYPE_NOWPRI
        if (ascending){
            direction = DIRECTION_TYPE_ASC
            isPriceUp = false
            priceUp?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_up_select)
            priceDown?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_down)
        }else{
            direction = DIRECTION_TYPE_DESC
            isPriceUp = true
            priceUp?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_up)
            priceDown?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_down_select)
        }
        resetBtn()

        onRefresh()
    }

    /**
     * Returns the change-percentage column to unselected so only the price column shows a
     * highlighted triangle.
     */
    private fun resetBtn() {
        isIncreUp = false
        increPerUp?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_up)
        increPerDown?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_down)
    }

    /**
     * Mirror of setPirceBtnUpState for increPer sorting: taps alternate DESC then ASC, the
     * matching triangle is highlighted, the price column is reset and page 1 reloads.
     */
    private fun setBtnUpState(ascending: Boolean) {
        sortStr = SORT_TYPE_SINCREPER
        if (ascending){
            direction = DIRECTION_TYPE_ASC
            isIncreUp = false
            increPerUp?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_up_select)
            increPerDown?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_down)
        }else{
            direction = DIRECTION_TYPE_DESC
            isIncreUp = true
            increPerUp?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_up)
            increPerDown?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_down_select)
        }
        resetPriceBtn()

        onRefresh()
    }

    private fun resetPriceBtn() {
        isPriceUp = false
        priceUp?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_up)
        priceDown?.background = ContextCompat.getDrawable(context!!, R.drawable.shape_triangle_down)
    }

    /**
     * A view can have only one parent, and Android throws when a view that still has one is added
     * elsewhere, so the header is detached from any previous list before the new adapter takes it.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = CodeSelfAdapter()
        if (headView != null && headView?.parent != null){
            (headView?.parent as ViewGroup).removeView(headView)
        }
        mAdapter?.addHeaderView(headView)

        return mAdapter
    }


    override fun initView() {
        super.initView()
        view!!.findViewById<TextView>(R.id.title)?.setText("自选")
        view!!.findViewById<ImageView>(R.id.left_drawable)?.setOnClickListener {
            SearchActivity.start(context!!, ConstantsConfig.SEARCH_QUESTION_POSITION)
        }
        view!!.findViewById<TextView>(R.id.tv_add_self)?.setOnClickListener {
            AddCodeSelfActivity.start(context!!)
        }

        // Any touch action on the outer layout closes an open popup. Returning false lets the
        // touch continue to normal handling.
        view!!.findViewById<RelativeLayout>(R.id.out_layout)?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                Log.i("self", "onTouch==>${event?.action}")
                if (hasShowItemPop) dissItemPop()
                return false
            }
        })

        // Only ACTION_DOWN closes the popup here, so a scroll resets it once rather than on every
        // move event. Returning false keeps scrolling and item clicks working.
        view!!.findViewById<RecyclerView>(R.id.rv_list)?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                Log.i("self", "listonTouch==>${event?.action}")
                if (event?.action == MotionEvent.ACTION_DOWN && hasShowItemPop) dissItemPop()
                return false
            }
        })

    }
    /**
     * Clears showPop on every loaded row and redraws the whole list, then lowers the flag so later
     * touches do nothing until a new popup message arrives.
     */
    private fun dissItemPop() {
        mAdapter?.let {
            for (bean in it.data){
                bean.showPop = false
            }
            it.notifyDataSetChanged()
        }
        hasShowItemPop = false
    }

    override fun initData() {
        onRefresh()
    }

    /**
     * Every reload (header tap, event, error retry or becoming visible) restarts at page 1 with
     * the current sort.
     */
    override fun onRefresh() {
        pageNo = 1
        showLoading()
        initMyData()
    }

    private fun initMyData() {
        // The subscription joins mDisposables as soon as it starts. The pageNo read here is
        // checked again in onSuccess to tell a first page from a later one.
        NetQuestUtils.getInstance().api.codeSelf(pageNo, pageSize, direction,sortStr)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<CodeSelfBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<CodeSelfBean>>?) {
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Page 1 reattaches the adapter to the RecyclerView and replaces the rows.
                        // A null or empty first page shows the empty layout and marks load-more as
                        // ended.
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showDataLayout()
                                view!!.findViewById<RecyclerView>(R.id.rv_list)?.setAdapter(mAdapter)
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            } else {
                                showEmpty()
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        } else {
                            // Later pages append their rows, and an empty page marks load-more as
                            // ended so no further page is requested.
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            } else {
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            }
                        }
                    }

                    // A failure reply only stops the refresh spinner and the loading indicator.
                    // Unlike onError, it leaves the current layout in place.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        hideLoading()
                    }

                    // Thrown errors switch to the error layout, whose retry button calls
                    // onRefresh.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        showError()
                    }

                })

    }

    /**
     * Keeps sortStr and direction, so page 2 onward continues the same ordering.
     */
    override fun onLoadMoreRequested() {
        pageNo++
        initMyData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    /**
     * Reloads on becoming visible only when the last outcome was empty, an error or nothing yet,
     * because only showDataLayout sets hasData true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !hasData){
            onRefresh()
        }
    }

    /**
     * hideLoading runs before the finishing check, so the indicator is cleared even when the
     * layout change is skipped.
     */
    override fun showEmpty() {
        hideLoading()
        val activity = activity
        if (activity != null && activity.isFinishing) return
        hasData = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.GONE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.VISIBLE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.setContentText("当前选择暂无数据")
    }

    override fun showDataLayout() {
        hideLoading()
        val activity = activity
        if (activity != null && activity.isFinishing) return
        hasData = true
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.VISIBLE

        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.GONE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.GONE
    }

    /**
     * The retry listener is set each time the error layout is shown.
     */
    override fun showError() {
        hideLoading()
        val activity = activity
        if (activity != null && activity.isFinishing) return
        hasData = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.visibility = View.VISIBLE
        view!!.findViewById<CommonEmptyView>(R.id.base_empty_layout)?.visibility = View.GONE

        view!!.findViewById<CommonErrorView>(R.id.base_error_layout)?.setBtnClickListener{
            onRefresh()
        }

    }


    /**
     * Unregisters before the view is torn down, matching the registration in onCreateView.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

}
