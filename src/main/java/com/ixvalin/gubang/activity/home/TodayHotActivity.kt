/*
 * Shows a paged list of hot items from the hotList API inside a BasePagerActivity screen, with a
 * date header above the list. loadData attaches a scroll listener that rewrites the header from
 * the first visible item's createTime, then starts the first refresh. onRefresh and
 * onLoadMoreRequested only set pageNo and call initListData, whose subscriber replaces the adapter
 * data when pageNo is 1 and appends it otherwise. A failed later page rolls pageNo back so the
 * same page is asked for again, while a failed first page switches to the empty or error state,
 * and both of those hide the header.
 */
package com.ixvalin.gubang.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.home.TodayHotInnerAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.ToDayHotBean
import com.ixvalin.gubang.bean.home.NewHotBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import kotlinx.android.synthetic.main.activity_tody_hot.*

class TodayHotActivity : BasePagerActivity() {

    // Built in getBaseQuickAdapter; the header text and item clicks all index into this adapter's
    // data, so positions match what the list shows.
    private var mAdapter: TodayHotInnerAdapter? = null
    private val dataList: ArrayList<ToDayHotBean> = ArrayList()
    private var hotList: ArrayList<NewHotBean> = ArrayList()

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_tody_hot
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        mAdapter = TodayHotInnerAdapter()
        return mAdapter
    }

    override fun initView() {
        super.initView()
        mTitleView?.setTitle("今日风口")
    }

    override fun loadData() {
        super.loadData()
        initReceive()
        rv_list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            // Keep the date header in sync with the first visible item
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // findFirstVisibleItemPosition gives -1 when no item is visible, which the >= 0
                // check filters out; only the date is written here, without the weekday that
                // onSuccess appends.
                val firstItem = linearLayoutManager?.findFirstVisibleItemPosition()
                if (firstItem != null && firstItem >= 0) {
                    tv_date?.let { textView ->
                        textView.text =
                            DateUtils.getDateString(
                                DateUtils.getLongMillis(
                                    mAdapter?.data?.get(firstItem)?.createTime,
                                    "yyyy-MM-dd HH:mm:ss"
                                ), "yyyy年MM月dd日"
                            )
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // The spinner is turned on before the first request; every subscriber callback turns it
        // off again.
        swipeLayout?.isRefreshing = true
        onRefresh()
    }

    private fun initReceive() {
        hotList = intent?.getSerializableExtra(EXTRA_HOT_LIST) as ArrayList<NewHotBean>
    }

    // 1-based page index: onRefresh resets it to 1, onLoadMoreRequested increments it before
    // requesting, and failures on later pages decrement it.
    private var pageNo = 1
    private var pageSize = 20
    private fun initListData() {
        NetQuestUtils.getInstance().api
            .hotList(pageNo, pageSize)
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<NewHotBean>>>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: ResponseBase<ArrayList<NewHotBean>>?) {
                    swipeLayout?.isRefreshing = false
                    // pageNo 1 means a refresh, so a result here replaces the list; an empty first
                    // page shows the empty state and ends load-more at once.
                    if (pageNo == 1) {
                        if (t == null || ListUtils.isEmpty(t.records)) {
                            showPageEmpty()
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        } else {
                            showPageDataLayout()
                            rv_list?.adapter = mAdapter
                            mAdapter?.setNewData(t.records)
                            mAdapter?.loadMoreComplete()
                            // The header takes item 0's createTime, parsed with the "yyyy-MM-dd
                            // HH:mm:ss" pattern, and shows it as a Chinese year-month-day date
                            // followed by the weekday from dayOfWeekString.
                            tv_date?.text = "${
                                DateUtils.getDateString(
                                    DateUtils.getLongMillis(
                                        (mAdapter?.data?.get(0)?.createTime),
                                        "yyyy-MM-dd HH:mm:ss"
                                    ), "yyyy年MM月dd日"
                                )
                            } ${
                                DateUtils.dayOfWeekString(
                                    DateUtils.str2Calendar(
                                        (mAdapter?.data?.get(0)?.createTime),
                                        "yyyy-MM-dd HH:mm:ss"
                                    )
                                )
                            }"
                        }
                    } else {
                        // An empty later page ends paging through loadMoreEnd, so the existing
                        // items stay and no further pages are loaded.
                        if (t == null || ListUtils.isEmpty(t.records)) {
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        } else {
                            // The !! relies on the isEmpty check just above having ruled out null
                            // records.
                            mAdapter?.addData(t.records!!)
                            mAdapter?.loadMoreComplete()
                        }
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    swipeLayout?.isRefreshing = false
                    // Example: page 3 fails, pageNo drops back to 2, and the next load-more asks
                    // for page 3 again; only a failed first page falls through to the empty state.
                    if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                    showPageEmpty()
                }

                override fun onError(e: Throwable) {
                    swipeLayout?.isRefreshing = false
                    // CommonsException codes 404 and 444 are routed to onFailure, which shows the
                    // empty state on the first page; every other error shows the error page
                    // instead.
                    if (e is CommonsException) {
                        val msg = e.msg
                        when (e.code) {
                            404, 444 -> {
                                onFailure(e.code, msg)
                                return
                            }
                        }
                    }
                    if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                    showPageError()
                }
            })
    }

    override fun onRefresh() {
        pageNo = 1
        initListData()
    }

    override fun onLoadMoreRequested() {
        pageNo++
        initListData()
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        // The position indexes the adapter's current data, which is the list on screen; the item
        // goes to the detail screen as-is.
        val itemData = mAdapter?.data?.get(position)
        ToDayHotDetailActivity.start(this, itemData)
    }

    // These three state overrides keep the date header visible only while list data is shown and
    // hide it for the empty and error states.
    override fun showPageDataLayout() {
        super.showPageDataLayout()
        tv_date?.visibility = View.VISIBLE
    }

    override fun showPageEmpty() {
        super.showPageEmpty()
        tv_date?.visibility = View.GONE
    }

    override fun showPageError() {
        super.showPageError()
        tv_date?.visibility = View.GONE
    }


    companion object {
        /**
         * The key is shared by start, which writes the extra, and initReceive, which reads it
         * back.
         */
        val EXTRA_HOT_LIST = "extra_hot_list"

        fun start(context: Context, hotList: ArrayList<NewHotBean>?) {
            val intent = Intent(context, TodayHotActivity::class.java)
            // The list goes in as a Serializable extra, which initReceive reads back with
            // getSerializableExtra.
            intent.putExtra(EXTRA_HOT_LIST, hotList)
            context.startActivity(intent)
        }
    }

}
