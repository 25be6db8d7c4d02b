/*
 * Shows a paged list of DynamicBean items from the quickNews request, and lets the user like or
 * unlike, cancel, share and open each one. initData sets up the share popup and asks for page 1.
 * questData's subscriber either replaces or appends adapter data depending on pageNo, and on a 403
 * shows a subscribe prompt instead. The fields pageNo, adapter, shortId and shareClick are shared
 * between the list callbacks, the network callbacks and onResume. EventBus registration in
 * onCreateView is paired with unregistration in onDestroyView, so each created view subscribes
 * exactly once.
 */
package com.ixvalin.gubang.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.adapter.mine.DynamicNewAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.DynamicBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.WXInteractionHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.SharePopWindow
import com.ixvalin.gubang.utils.SpUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShortCommentFragment : BasePagerFragment() {


    companion object {
        val EXTRA_POSITION = "extra_position"
        val EXTRA_ZL_ID = "extra_zl_id"
        fun newInstance(): ShortCommentFragment {
            return ShortCommentFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fast_read
    }

    /**
     * The item whose share button was last tapped; it is set before the double-click guard, so a
     * rejected fast tap still updates it.
     */
    private var selectBean: DynamicBean? = null

    /**
     * Set when the user picks a share target in the popup; onResume reads it and clears it, so the
     * interaction is reported once per share.
     */
    private var shareClick = false

    /**
     * Read by questOrder with !!, so it must be non-null when the subscribe button is tapped.
     */
    var zlId: Int? = 0
    private var position: Int? = 0
    /**
     * Id of the item being shared, copied from selectBean at tap time (0 if missing) and reported
     * in onResume after returning from the share target.
     */
    private var shortId: Int? = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // EventBus throws if the same subscriber is registered twice, so this relies on
        // onDestroyView unregistering before the next onCreateView.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Created lazily in initPop; until then the share callback's safe calls do nothing.
     */
    private var sharePopWindow: SharePopWindow? = null


    var adapter: DynamicNewAdapter? = null
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // A fresh adapter is built on each call, and the callbacks below look items up by position
        // in this adapter's data.
        adapter = DynamicNewAdapter(false, activity!!)

        adapter?.setCancelItemClickListener(object : DynamicNewAdapter.CancelItem {
            override fun cancelClick(position: Int) {
                // questCancel dereferences the id with !!, so a missing item here throws.
                questCancel(adapter?.data?.get(position)?.id)
            }

            override fun favourClick(position: Int) {
                // isLike 1 means the item is already liked, so true selects the delete request;
                // for example isLike 1 → questFavour(id, true, p) → favourDelteDynamic.
                if (adapter?.data?.get(position)?.isLike == 1) {
                    questFavour(adapter?.data?.get(position)?.id, true, position)
                } else {
                    questFavour(adapter?.data?.get(position)?.id, false, position)
                }

            }
        })
        adapter?.setOnShareClickListener(object : DynamicNewAdapter.OnShareClickListener {
            @SuppressLint("CheckResult")
            override fun onShareClick(position: Int, picList: ArrayList<String>) {
                // Sharing needs a session; without one the sign-in screen opens and nothing else
                // happens.
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(activity!!, Bundle())
                    return
                }

                selectBean = adapter?.data?.get(position)

                if (ClickUtils.isFastDoubleClick()) {
                    return
                }

                shortId = selectBean?.id ?: 0

                var shareImg: String? = null
                // The first picture becomes the share image; with no pictures shareImg stays null
                // and DEFULT_LOGO is used below.
                if (!ListUtils.isEmpty(picList)) {
                    shareImg = picList[0]
                }
                sharePopWindow?.apply {
                    setShareData(selectBean?.id ?: 0, SharePopWindow.SHARE_FAST_READ, selectBean?.content, "来自股帮App的及时微评", shareImg ?: ConstantsConfig.DEFULT_LOGO)
                }

                // This adds to the passed list itself, so the Weibo share always gets at least one
                // picture.
                if (ListUtils.isEmpty(picList)) {
                    picList.add(ConstantsConfig.DEFULT_LOGO)
                }
                sharePopWindow?.setWeiBoPic(picList)
                sharePopWindow?.showAtBottom(activity?.window?.decorView, "")
            }
        })
        return adapter
    }

    /**
     * Runs on the main thread because questData ends up touching views. It reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // Only WHAT_REFRESH_MAIN is handled; every other event kind is ignored.
        when (msg.what) {
            msg.WHAT_REFRESH_MAIN -> { pageNo = 1; questData() }
        }
    }


    override fun initData() {
        initReceive()
        // The popup must exist before any share tap, so it is built before the first request.
        initPop()
        questData()

        view?.findViewById<CommonTileView>(R.id.title_view)?.apply {
            setLeftClick(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The title bar's left button opens search scoped to the fast-read position.
                    SearchActivity.start(this@ShortCommentFragment.context!!, ConstantsConfig.SEARCH_FAST_READ_POSITION)
                }

            })

        }
    }

    private fun initPop() {
        // The popup is reused if initData runs again, but its share listener is reattached each
        // time.
        if (sharePopWindow == null) {
            sharePopWindow = SharePopWindow.newInstance(activity, "", true)
        }

        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(it: Int) {
                shareClick = true
            }
        })

    }

    override fun onResume() {
        super.onResume()
        if (shareClick) {
            shareClick = false

            // Runs when the fragment comes back after a share target was chosen, using the id
            // saved in shortId.
            WXInteractionHelper.getShareInteraction(SharePopWindow.SHARE_FAST_READ, shortId ?: 0)
        }
    }

    private fun initReceive() {
    }

    /**
     * The 1-based page being requested; load-more increments it before the request, while refresh,
     * the refresh event and a successful cancel reset it to 1.
     */
    var pageNo = 1
    private var pageSize = 20
    private fun questData() {
        // The subscription is added to mDisposables, so the base class can dispose it along with
        // the fragment's other requests.
        NetQuestUtils.instance.api.quickNews(pageNo, pageSize, null).compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<DynamicBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<DynamicBean>>?) {

                        // The refresh spinner is stopped on success, failure and error alike.
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.apply {
                            isRefreshing = false
                        }

                        // Page 1 replaces the list; any later page appends to it.
                        if (pageNo == 1) {
                            t?.records.run {
                                // An empty first page shows the empty view and ends load-more, so
                                // no page 2 is requested.
                                if (t == null || ListUtils.isEmpty(t.records)) {
                                    showEmpty()
                                    adapter?.loadMoreComplete()
                                    adapter?.loadMoreEnd()
                                } else {
                                    showDataLayout()
                                    // The adapter is attached to the RecyclerView only once the
                                    // first page has data.
                                    view?.findViewById<RecyclerView>(R.id.rv_list)?.apply {
                                        adapter = this@ShortCommentFragment.adapter
                                    }
                                    adapter?.setNewData(t.records)
                                    adapter?.loadMoreComplete()
                                }

                            }
                        } else {
                            // An empty later page ends load-more but keeps pageNo; for example, if
                            // page 3 is empty pageNo stays 3 and no further pages are asked for.
                            if (t == null || ListUtils.isEmpty(t.records)) {
                                adapter?.loadMoreComplete()
                                adapter?.loadMoreEnd()
                            } else {
                                adapter?.addData(t.records!!)
                                adapter?.loadMoreComplete()
                            }
                        }

                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {

                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.apply {
                            isRefreshing = false
                        }
                        // A later page is rolled back in onError, which calls this.
                        if (pageNo > 1) return
                        // Only a failed first page replaces the list with the empty view.
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.apply {
                            isRefreshing = false
                        }
                        // Undoing the increment means a retry asks for the same page; for example,
                        // if loading page 4 fails, pageNo goes back to 3 and the next load-more
                        // requests 4 again.
                        if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                        if (e is CommonsException) {
                            // A 403 on the first page posts WHAT_SPECIAL_ORDER, hides the list and
                            // empty views, and turns the error view into a subscribe prompt; only
                            // a non-CommonsException error shows the network error view.
                            if (e.getCode() == 403) {//专栏未订阅
                                EventBus.getDefault().post(MessageEvent().apply {
                                    what = this.WHAT_SPECIAL_ORDER
                                    msg = "专栏未订阅"
                                })

                                view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
                                    visibility = View.VISIBLE
                                }
                                view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.apply {
                                    visibility = View.GONE
                                }
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
                                    this.setContentText("专栏微评仅对订阅用户开放")
                                }
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
                                    this.setBtnText("订阅")
                                }
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
                                    this.setBtnClickListener(object : View.OnClickListener {
                                        override fun onClick(it: View) {
                                            // Subscribing needs a session; with one, questOrder
                                            // opens the order screen for zlId.
                                            if (TextUtils.isEmpty(SpUtils.sessionId)) {
                                                SignInActivity.start(activity!!, Bundle())
                                                return
                                            }
                                            questOrder(zlId!!)
                                        }
                                    })
                                }
                            }
                        } else {
                            showError()
                        }

                    }
                })
    }


    /**
     * The parameter holds the item id. After success the list reloads from page 1.
     */
    private fun questCancel(id: Int?) {
        // showLoading is balanced by hideLoading in each of the three callbacks below.
        showLoading()
        NetQuestUtils.instance.api.collectionDelete(id!!).compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        pageNo = 1
                        questData()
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


    private fun questFavour(id: Int?, isLike: Boolean, position: Int) {
        showLoading()
        NetQuestUtils.instance.api.unFavour(id!!)
        (if (isLike) {
            NetQuestUtils.instance.api.favourDelteDynamic(id)
        } else {
            NetQuestUtils.instance.api.favourDynamic(id)
        }).compose<Any>(RxRequest.handleResult()).doOnSubscribe { mDisposables.add(it) }.subscribe(object : Rx2CommonsSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                hideLoading()
                // After success the local isLike is toggled instead of reloading; for example 1
                // becomes 0, and notifyItemChanged redraws only that row.
                if (adapter?.data?.get(position)?.isLike == 1) {
                    adapter?.data?.get(position)?.isLike = 0
                } else {
                    adapter?.data?.get(position)?.isLike = 1
                }
                adapter?.notifyItemChanged(position)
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

    fun questOrder(id: Int?) {
        // Opens the recharge order screen using the zlId field, which throws if it is null.
        RechargeZlOrderActivity.start(activity!!, zlId!!)
    }


    override fun showEmpty() {
        // The base class switches to the empty layout first, then this sets its image and text.
        super.showEmpty()
        view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.apply {
            this.setImgDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.icon_weipin_empty))
        }
        view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.apply {
            this.setContentText("暂无更多微评~")
        }
    }

    override fun showError() {
        // The error layout's button is wired to onRefresh, so retrying restarts from page 1.
        super.showError()
        view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
            this.setContentText("网络异常")
        }
        view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
            this.setBtnText("刷新")
        }
        view?.findViewById<CommonErrorView>(R.id.error_layout)?.apply {
            this.setBtnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    onRefresh()

                }
            })
        }

    }


    override fun onRefresh() {
        pageNo = 1
        questData()
    }

    override fun onLoadMoreRequested() {
        // The increment happens before the request; onError rolls it back if this page fails.
        pageNo++
        questData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val bean: DynamicBean? = (adapter as DynamicNewAdapter).data?.get(position)
        // Items whose openRecommend is not 0 open the detail screen with their id and zlId; items
        // with 0 only show a hint to subscribe.
        if (bean?.openRecommend != 0) {
            DynamicDetailActivity.start(activity!!, bean?.id!!, bean?.zlId);
        } else {
            showMsg("点击专栏头像订阅专栏，一起加入最热微评互动吧！")
        }
    }

    override fun onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so events stop reaching
        // a destroyed view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
