/*
 * Shows a paged list of quick-read posts, with a date header and WeChat sharing. questData fetches
 * page pageNo, 20 rows at a time, and turns each DynamicBean into a FastReadBean. Page 1 replaces
 * the adapter data and later pages are appended. Refresh, load-more and the title's right button
 * change pageNo or queryNewsType and then call questData again, so those two fields hold the
 * request state. A tap on a row's share button stores the row in selectBean and opens
 * SharePopWindow, whose listener reads selectBean to build the WeChat share and then saves a
 * ShareBean.
 */
package com.ixvalin.gubang.fragment

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.adapter.fastread.FastReadInnerAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.FastReadListBean
import com.ixvalin.gubang.bean.ShareBean
import com.ixvalin.gubang.bean.fast.FastReadBean
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.DynamicBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.WXInteractionHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.SharePopWindow
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.wxapi.wxUtils.SucceedAndFailedHandler
import com.ixvalin.gubang.wxapi.wxUtils.WechatHelper
import com.ixvalin.gubang.wxapi.wxUtils.share.ShareParams
import com.ixvalin.gubang.wxapi.wxUtils.share.ShareType

class FastReadFragment : BasePagerFragment() {

    companion object {
        fun newInstance(): FastReadFragment {
            return FastReadFragment()
        }
    }

    /**
     * Assigned only in getBaseQuickAdapter, which is why every later use goes through a null-safe
     * call.
     */
    private var mAdapter: FastReadInnerAdapter? = null
    /**
     * The row whose share button was tapped last. The popup listener reads its id and content, so
     * it must be set before the popup is shown.
     */
    var selectBean: FastReadBean? = null
    private var shareClick = false
    private var sharePopWindow: SharePopWindow? = null
    private var dataList = ArrayList<FastReadListBean>()
    /**
     * One-based page number sent to quickNews. Refresh and the filter toggle reset it to 1, and
     * load-more increments it.
     */
    private var pageNo = 1
    /**
     * Sent to quickNews as a string. The right title button toggles it between -1 and 2.
     */
    private var queryNewsType: Int = -1


    override fun getLayoutId(): Int {
        return R.layout.fragment_fast_read
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // activity!! throws if the fragment is not attached when the adapter is built.
        mAdapter = FastReadInnerAdapter(activity!!)

        mAdapter?.setOnShareClickListener(object : FastReadInnerAdapter.OnShareClickListener {

            override fun onShareClick(position: Int) {
                // Without a session id the user is sent to sign in, and selectBean is left
                // unchanged.
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(activity!!, Bundle())
                    return
                }

                // The selection is stored before the double-click check, so a suppressed second
                // tap still updates selectBean but does not reopen the popup.
                selectBean = mAdapter?.data?.get(position)

                if (ClickUtils.isFastDoubleClick()) {
                    return
                }
                sharePopWindow?.showAtBottom(activity?.window?.decorView, "")
            }

        })

        return mAdapter

    }

    override fun initView() {
        super.initView()
        initPop()
        initClick()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initPop() {
        // The popup is created only once, so later initView calls reuse the same window.
        if (sharePopWindow == null) {
            sharePopWindow = SharePopWindow.newInstance(activity, "", true)
        }

        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(index: Int) {
                shareClick = true
            }

        })

        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(index: Int) {
                // The ShareBean is filled for every index, including indices that trigger no
                // share, and it is saved after the when block.
                val shareBean = ShareBean()
                shareBean.id = selectBean?.id
                shareBean.type = WXInteractionHelper.SHARE_FAST_READ
                shareBean.hasData = true

                when (index) {

                    // Index 0 shares to a WeChat chat and records shareType 1. Index 1 below
                    // builds the same parameters but shares to Moments and records shareType 2.
                    0 -> {
                        shareBean.shareType = 1

                        val shareParams = ShareParams()
                        shareParams.shareType = ShareType.LINK

                        // The link path combines ConstantsConfig.SHARE_REPORT with the selected
                        // row's id.
                        shareParams.linkUrl =
                            "https://www.sharehost.example/mobile/${ConstantsConfig.SHARE_REPORT}/${selectBean?.id}"

                        // The title is the row content passed through trimString with a limit of
                        // 30, and the text is a fixed caption.
                        shareParams.title = StringUtils.trimString(selectBean?.content, 30)
                        shareParams.text = "来自股帮App的及时微评"

                        // The app logo is decoded from resources on each share and used as the
                        // thumbnail.
                        shareParams.localBitmap =
                            BitmapFactory.decodeResource(resources, R.mipmap.icon_logo)

                        WechatHelper.getInstance()
                            .shareWechat(shareParams, object : SucceedAndFailedHandler {
                                // Both share outcomes only show a short message. Nothing is
                                // retried.
                                override fun onSuccess(result: Any?) {
                                    showMsg("分享成功")
                                }

                                override fun onFailure(failCode: Int) {
                                    showMsg("分享失败")
                                }

                            })
                    }


                    1 -> {
                        shareBean.shareType = 2

                        val shareParams = ShareParams()
                        shareParams.shareType = ShareType.LINK


                        shareParams.linkUrl =
                            "https://www.sharehost.example/mobile/${ConstantsConfig.SHARE_REPORT}/${selectBean?.id}"

                        shareParams.title = StringUtils.trimString(selectBean?.content, 30)
                        shareParams.text = "来自股帮App的及时微评"

                        shareParams.localBitmap =
                            BitmapFactory.decodeResource(resources, R.mipmap.icon_logo)
                        WechatHelper.getInstance()
                            .shareWechatMoments(shareParams, object : SucceedAndFailedHandler {
                                override fun onSuccess(result: Any?) {
                                    showMsg("分享成功")
                                }

                                override fun onFailure(failCode: Int) {
                                    showMsg("分享失败")
                                }

                            })
                    }

                    else -> {
                    }
                }

                //保存本次分享信息
                SpUtils.setShareInfo(shareBean)
            }
        })

    }


    private fun initClick() {

        // The left title button opens search with SEARCH_FAST_READ_POSITION.
        view!!.findViewById<CommonTileView>(R.id.title_view)?.setLeftClick(View.OnClickListener {
            SearchActivity.start(context!!,ConstantsConfig.SEARCH_FAST_READ_POSITION)
        })

        // 在全部与筛选类型之间切换并重新请求
        view!!.findViewById<CommonTileView>(R.id.title_view)?.setRightClick(View.OnClickListener {
            if (queryNewsType == -1){
                queryNewsType = 2

            }else{
                queryNewsType  =-1
            }
            // Restarting at page 1 makes the response replace the list instead of being appended
            // to the old filter's rows.
            pageNo = 1
            questData()
        })

    }

    override fun initData() {
        questData()


        view!!.findViewById<RecyclerView>(R.id.rv_list)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            @SuppressLint("SetTextI18n")
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // When the scroll state changes, the header shows the date of the first visible
                // row. createTimeStr is parsed with yyyy-MM-dd HH:mm:ss, reformatted as
                // year-month-day and followed by the weekday taken from the same string. If the
                // position is -1 or the layout manager is null, the header keeps its old text.
                val firstItem = linearLayoutManager?.findFirstVisibleItemPosition()
                if (firstItem != null && firstItem >= 0) {
                    view!!.findViewById<TextView>(R.id.tv_date)?.apply {
                        text = "${DateUtils.getDateString(
                            DateUtils.getLongMillis(
                                mAdapter?.data?.get(firstItem)?.createTimeStr,
                                "yyyy-MM-dd HH:mm:ss"
                            ), "yyyy年MM月dd日"
                        )} ${DateUtils.dayOfWeekString(
                            DateUtils.str2Calendar(
                                mAdapter?.data?.get(
                                    firstItem
                                )?.createTimeStr, "yyyy-MM-dd HH:mm:ss"
                            )
                        )}"
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun questData() {
        showLoading()

        // Requests 20 rows of page pageNo under the current queryNewsType. The subscription is
        // kept in mDisposables.
        NetQuestUtils.instance.api
            .quickNews(pageNo, 20, queryNewsType.toString())
            .compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object :
                Rx2CommonsSubscriber<ResponseBase<ArrayList<DynamicBean>>>() {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: ResponseBase<ArrayList<DynamicBean>>?) {
                    // Each outcome (success, failure and error) stops the pull-to-refresh spinner
                    // and hides the loading view.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(
                        false
                    )
                    hideLoading()
                    // The list shows quick reads: each record is copied into the adapter's bean.
                    val rows = t?.records?.map { FastReadBean().apply { id = it.id; content = it.content; createTimeStr = it.createTime; quickNewsImgList = it.trendsImgList } }
                    // On page 1, a non-empty result replaces the list. An empty or null result
                    // shows the empty view and ends load-more.
                    if (pageNo == 1) {
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            showDataLayout()

                            // The adapter is attached to rv_list here, on the first non-empty page
                            // 1, and not during view setup.
                            view!!.findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
                            mAdapter?.setNewData(rows)

                            mAdapter?.loadMoreComplete()
                            // The header starts with the date of the first row, in the same format
                            // the scroll listener uses.
                            view!!.findViewById<TextView>(R.id.tv_date)?.apply {
                                text = "${DateUtils.getDateString(
                                    DateUtils.getLongMillis(
                                        mAdapter?.data?.get(0)?.createTimeStr,
                                        "yyyy-MM-dd HH:mm:ss"
                                    ), "yyyy年MM月dd日"
                                )} ${DateUtils.dayOfWeekString(
                                    DateUtils.str2Calendar(
                                        mAdapter?.data?.get(
                                            0
                                        )?.createTimeStr, "yyyy-MM-dd HH:mm:ss"
                                    )
                                )}"
                            }
                        } else {
                            showEmpty()
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        }

                    } else {
                        // On later pages, an empty result ends load-more. Otherwise the rows are
                        // appended and the list stays open for the next page.
                        if (t != null && !ListUtils.isEmpty(t.records)) {
                            // rows cannot be null in this branch, because it is only null when t
                            // is null.
                            mAdapter?.addData(rows!!)
                            mAdapter?.loadMoreComplete()
                        } else {
                            mAdapter?.loadMoreComplete()
                            mAdapter?.loadMoreEnd()
                        }
                    }

                }

                // Failure clears the indicators and leaves pageNo unchanged.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(
                        false
                    )
                    hideLoading()
                }


                override fun onError(e: Throwable) {
                    super.onError(e)
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.setRefreshing(
                        false
                    )
                    hideLoading()
                    // If page 3 throws an error, pageNo goes back to 2 and loadMoreFail lets the
                    // user retry, so the next onLoadMoreRequested asks for page 3 again. An error
                    // on page 1 only clears the indicators.
                    if (pageNo > 1) { pageNo--; mAdapter?.loadMoreFail(); return }
                }

            })
    }

    override fun onRefresh() {
        // A pull-to-refresh reloads from page 1 and keeps the current queryNewsType.
        pageNo = 1
        questData()
    }

    override fun onLoadMoreRequested() {
        // The page is advanced before the request. onError rolls it back if the request throws.
        pageNo = pageNo + 1
        questData()
    }


    /**
     * Tapping a row body does nothing. Only the share button inside a row reacts.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

}
