/*
 * Searches stocks by keyword as the user types and shows the matches in a paged list with
 * pull-to-refresh and load-more. Text changes, a WHAT_REFRESH_SELF event and the first load all go
 * through onRefresh, which resets to page 1, while load-more advances pageNo. questData sends the
 * shared keyContent, pageNo and pageSize, and its callbacks read pageNo again to choose between
 * replacing the list, appending to it, or rolling the page back. The add and delete requests
 * change one row's follow flag in place instead of reloading.
 */
package com.ixvalin.gubang.activity

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.RxUtils
import com.ixvalin.comlibrary.widght.ClearEditText
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.AddCodeSelfAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.bean.CodeSelfBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 搜索并添加自选股票
 */
class AddCodeSelfActivity : BasePagerActivity() {

    /**
     * The page number sent with each search starts at 1; onRefresh resets it and
     * onLoadMoreRequested raises it before the request.
     */
    private var pageNo = 1
    private var pageSize = 20

    /**
     * Empty until the first text change, so the first load searches with an empty keyword.
     */
    private var keyContent = ""
    /**
     * Holds only the latest search, so questData can dispose of it before sending another.
     */
    private var mSearchDisposable: Disposable? = null
    var mAdapter: AddCodeSelfAdapter? = null

    /**
     * Creates a fresh adapter on each call and keeps it in mAdapter, which the search, add and
     * delete responses below all write to.
     */
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = AddCodeSelfAdapter()
        return mAdapter
    }

    override fun getChildContentLayoutId(): Int = R.layout.activity_add_code_self

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, AddCodeSelfActivity::class.java)
            context.startActivity(intent)
        }


    }
    override fun initView() {
        super.initView()
        // Registered here and unregistered in onDestroy; onMessageEvent receives events only
        // between the two.
        EventBus.getDefault().register(this)
        mTitleView?.visibility = View.GONE

        findViewById<ImageView>(R.id.tv_cancel)?.setOnClickListener {
            onBackPressed()
        }
        // Requests the soft keyboard as the window opens; the popupInputMethodWindow call below
        // also targets the search field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Each text from the search field replaces keyContent, is passed to the adapter, and
        // restarts the search at page 1; the subscription is kept in mDisposable.
        mDisposable = RxUtils.createTextChangeObservable(findViewById<ClearEditText>(R.id.add_people_search_et))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    keyContent = it
                    mAdapter?.setSearchText(keyContent)
                    onRefresh()
                }
        MyApplication.inStance?.let {
            it.popupInputMethodWindow(findViewById<ClearEditText>(R.id.add_people_search_et))
        }
    }

    /**
     * Runs on the main thread; only WHAT_REFRESH_SELF reloads the first page, and any other what
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        when (msg.what) {
            msg.WHAT_REFRESH_SELF -> {

                onRefresh()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        onRefresh()

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    /**
     * Example: after pages 1 to 3 have loaded, a refresh sets pageNo back to 1, so the response
     * replaces the list instead of appending to it.
     */
    override fun onRefresh() {
        pageNo = 1
        questData()
    }

    /**
     * 获取股票内容列表
     */
    private fun questData() {
        // Load-more requests also show loading. Each of onSuccess, onFailure and onError hides it
        // and stops the swipe refresh. A search still in flight (older text or page) is dropped.
        mSearchDisposable?.dispose()
        showLoading()

        // The keyword and page go in the request body, and pageSize stays 20.
        val requestBody = RequestBody()
        requestBody.pageSize = pageSize
        requestBody.pageNum = pageNo
        requestBody.keyword = keyContent

        NetQuestUtils.getInstance().api.stockSearch(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mSearchDisposable = it }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<CodeSelfBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<CodeSelfBean>>?) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        hideLoading()

                        // pageNo is read when the response arrives; page 1 replaces the list, and
                        // later pages append to it.
                        if (pageNo == 1) {
                            // No results on page 1 shows the empty page and ends load-more, so
                            // scrolling asks for no further pages.
                            if (t == null || ListUtils.isEmpty(t.records)) {
                                showPageEmpty()
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            } else {
                                showPageDataLayout()
                                findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                                mAdapter?.setNewData(t.records)
                                mAdapter?.loadMoreComplete()
                            }
                        } else {
                            // An empty later page means the results are used up: loadMoreEnd stops
                            // further load-more, and pageNo stays at that empty page.
                            if (t == null || ListUtils.isEmpty(t.records)) {
                                mAdapter?.loadMoreComplete()
                                mAdapter?.loadMoreEnd()
                            } else {
                                mAdapter?.addData(t.records!!)
                                mAdapter?.loadMoreComplete()
                            }
                        }

                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)

                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        hideLoading()
                        // Example: page 3 fails, pageNo drops to 2 and the list is kept, so the
                        // next load-more asks for page 3 again.
                        if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                        // A failed first page leaves the empty page rather than an error page.
                        showPageEmpty()
                    }

                    override fun onError(e: Throwable) {
                        // A later page: super.onError hands it to onFailure, which rolls it back.
                        if (pageNo > 1) return super.onError(e)
                        // For the first page, the error page is shown after super.onError has run,
                        // so it is the one that stays on screen.
                        super.onError(e)


                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        hideLoading()
                        showPageError()
                    }
                })


    }

    /**
     * 添加自选
     */
    private fun questAddData(mStockCode: String,position:Int) {

        // Follows one stock by code; on success the row at position is marked follow = 1 and only
        // that row is redrawn, with no reload.
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        NetQuestUtils.getInstance().api.stockAdd(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false

                        mAdapter?.data?.get(position)?.let {
                            it.follow = 1
                        }
                        mAdapter?.notifyItemChanged(position)

                        ToastUtils.showShort(this@AddCodeSelfActivity,"已添加至“自选”")

                    }

                    // On failure the row is left unchanged; only the refresh indicator is cleared.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)

                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)


                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }
                })


    }

    /**
     * 删除股票
     */
    private fun questDeleteData(mStockCode: String,position:Int) {

        // Works like questAddData, but on success the row at position gets follow = 0 and is
        // redrawn.
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        NetQuestUtils.getInstance().api.stockDelete(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false

                        mAdapter?.data?.get(position)?.let {
                            it.follow = 0
                        }
                        mAdapter?.notifyItemChanged(position)
                        ToastUtils.showShort(this@AddCodeSelfActivity,"已移除“自选”")

                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)

                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)


                        findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                    }
                })


    }

    /**
     * Incremented before the request; onFailure undoes this when a later page fails.
     */
    override fun onLoadMoreRequested() {
        pageNo++
        questData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)


    }
}
