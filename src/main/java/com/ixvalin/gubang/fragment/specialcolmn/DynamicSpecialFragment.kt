/*
 * Shows one column's short posts (column id from the fragment arguments) as a paged list fetched
 * 20 at a time, and lets the user like, remove, share or open each post. initData reads the
 * arguments, builds the share popup and loads page 1. onRefresh and onLoadMoreRequested set pageNo
 * and call questData, whose subscriber either replaces or appends the adapter data. Like, remove
 * and share arrive through listeners attached in getBaseQuickAdapter, and a successful like or
 * remove reloads from page 1. A 403 CommonsException on the first page turns the screen into a
 * subscribe prompt, and EventBus messages about subscribing or orders trigger a reload.
 */
package com.ixvalin.gubang.fragment.specialcolmn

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
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.adapter.mine.DynamicAdapter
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

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicSpecialFragment : BasePagerFragment() {


    // 分享弹窗
    private var sharePopWindow: SharePopWindow? = null
    // 当前点击的微评实体类
    private var selectBean: DynamicBean? = null
    /**
     * Set by the share popup's click listener and cleared in onResume, so returning to the
     * fragment after a share reports that share only once.
     */
    private var shareClick = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView so each view creation registers exactly
        // once; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 初始化弹窗
     */
    private fun initPop() {
        // The popup is created only once per fragment instance, but the share listener is attached
        // again on every call.
        if (sharePopWindow == null) {
            sharePopWindow = SharePopWindow.newInstance(activity, "", true)
        }

        sharePopWindow?.setShareClickListener {
            shareClick = true
        }
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = DynamicAdapter(false, activity!!)
        adapter?.isShowHead(false)
        adapter?.setCancelItemClickListener(object : DynamicAdapter.CancelItem {
            override fun cancelClick(position: Int) {
                questCancel(adapter?.data?.get(position)?.id)
            }

            override fun favourClick(position: Int) {
                // isLike 1 marks a post the user already liked, so a tap removes the like: isLike
                // 1 calls questFavour(id, true), which sends favourDelteDynamic; any other value
                // sends favourDynamic.
                if (adapter?.data?.get(position)?.isLike == 1) {
                    questFavour(adapter?.data?.get(position)?.id, true)
                } else {
                    questFavour(adapter?.data?.get(position)?.id, false)
                }
            }
        })

        adapter?.setOnShareClickListener(object : DynamicNewAdapter.OnShareClickListener {
            @SuppressLint("CheckResult")
            override fun onShareClick(position: Int, picList: ArrayList<String>) {
                // Without a session id the user is sent to sign in, and no post is selected or
                // shared.
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(activity!!, Bundle())
                    return
                }

                selectBean = adapter?.data?.get(position)

                // selectBean is updated before this debounce check, so a rapid second tap changes
                // the selection but does not reopen the popup.
                if (ClickUtils.isFastDoubleClick()) {
                    return
                }

                // Kept for onResume, which reports the share interaction for this post id after
                // the user comes back.
                shortId = selectBean?.id ?: 0

                var shareImg: String? = null
                // The first picture becomes the share image; with no pictures the default logo is
                // used instead.
                if (!ListUtils.isEmpty(picList)) {
                    shareImg = picList[0]
                }

                sharePopWindow?.setShareData(selectBean?.id ?: 0, SharePopWindow.SHARE_FAST_READ, selectBean?.content, "来自股帮App的及时微评", shareImg
                        ?: ConstantsConfig.DEFULT_LOGO)

                // Mutates the adapter's list so the Weibo share always gets at least one picture,
                // the default logo when the post has none.
                if (ListUtils.isEmpty(picList)){
                    picList.add(ConstantsConfig.DEFULT_LOGO)
                }
                sharePopWindow?.setWeiBoPic(picList)

                sharePopWindow?.showAtBottom(activity?.window?.decorView, "")
            }
        })

        return adapter
    }

    private var adapter: DynamicAdapter? = null
    private var pageNo = 1
    private var pageSize = 20
    // 专栏id
    private var zlId: Int? = 0
    private var position: Int? = 0
    private var shortId: Int? = 0

    companion object {
        val EXTRA_POSITION = "extra_position"
        val EXTRA_ZL_ID = "extra_zl_id"
        fun newInstance(position: Int, zlId: Int): DynamicSpecialFragment {
            val fragment = DynamicSpecialFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            bundle.putInt(EXTRA_ZL_ID, zlId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs on the main thread because onRefresh updates views. A WHAT_SPECIAL_ORDER event reloads
     * only when its text is the subscribe-success string; the not-subscribed event this fragment
     * posts from its own 403 handler does not match, so it causes no reload loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        when (msg.what) {
            msg.WHAT_SPECIAL_ORDER -> {
                if (msg.msg == "订阅成功") {
                    onRefresh()
                }
            }
            msg.WHAT_ORDER_SUCCESS -> {
               onRefresh()
            }
            msg.WHAT_REFRESH_MAIN -> {
                onRefresh()
            }
        }
    }

    /**
     * initReceive must run before questData, which needs zlId, and initPop before any share tap
     * can reach the popup.
     */
    override fun initData() {
        initReceive()
        initPop()
        questData()
    }

    override fun onResume() {
        super.onResume()
        // Consumes the flag before reporting, so later resumes without a new share send nothing.
        if (shareClick){
            shareClick = false

            WXInteractionHelper.getShareInteraction(SharePopWindow.SHARE_FAST_READ,shortId ?: 0)

        }
    }

    private fun initReceive() {
        val bundle = arguments
        // Bundle.getInt returns 0 when a key is absent.
        position = bundle?.getInt(EXTRA_POSITION)
        zlId = bundle?.getInt(EXTRA_ZL_ID)
    }

    private fun questData() {
        NetQuestUtils.instance
                .getApi().dynamicZl(pageNo, pageSize, zlId!!).compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<DynamicBean>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<DynamicBean>>?) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false

                        // The first page replaces all data and re-attaches the adapter to the
                        // RecyclerView; an empty first page shows the empty view and ends
                        // load-more.
                        if (pageNo == 1) {
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                showDataLayout()
                                view?.findViewById<RecyclerView>(R.id.rv_list)?.adapter = adapter
                                adapter?.setNewData(t.records)
                                adapter?.loadMoreComplete()
                            } else {
                                showEmpty()
                                adapter?.loadMoreComplete()
                                adapter?.loadMoreEnd()
                            }
                        } else {
                            // Later pages are appended. With 45 posts, pages 1 and 2 bring 20
                            // each, page 3 appends 5, and the empty page 4 calls loadMoreEnd.
                            if (t != null && !ListUtils.isEmpty(t.records)) {
                                adapter?.addData(t.records!!)
                                adapter?.loadMoreComplete()
                            } else {
                                adapter?.loadMoreComplete()
                                adapter?.loadMoreEnd()
                            }
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        // Undoes the increment from onLoadMoreRequested: if page 3 fails, pageNo
                        // returns to 2, so the next load-more asks for page 3 again.
                        if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        // A later page: super.onError hands it to onFailure, which rolls it back.
                        if (pageNo > 1) return super.onError(e)
                        super.onError(e)
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
                        if (e is CommonsException) {
                            // A 403 means the column is not subscribed. The handler posts a
                            // not-subscribed event for other subscribers, hides the list and the
                            // empty view, and reuses the error view as a subscribe prompt.
                            if (e.code == 403) {
                                val eventMsg = MessageEvent()
                                eventMsg.what = eventMsg.WHAT_SPECIAL_ORDER
                                eventMsg.msg = "专栏未订阅"
                                EventBus.getDefault().post(eventMsg)
                                view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.visibility = View.GONE
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.visibility = View.VISIBLE
                                view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.visibility = View.GONE
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.setImgDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.icon_collection_empty))
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.setContentText("专栏微评仅对订阅用户开放")
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.setBtnText("立即订阅")
                                view?.findViewById<CommonErrorView>(R.id.error_layout)?.setBtnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The subscribe button checks for a session id first and
                                        // sends a user without one to sign in instead of the order
                                        // screen.
                                        if (TextUtils.isEmpty(SpUtils.sessionId)) {
                                            SignInActivity.start(activity!!, Bundle())
                                            return
                                        }

                                        questOrder(zlId!!)
                                    }
                                })

                            }
                        } else {
                            showError()
                        }
                    }
                })
    }

    /**
     * 通用取消收藏
     */
    private fun questCancel(id: Int?) {
        showLoading()
        NetQuestUtils.instance.getApi().collectionDelete(id!!)
                .compose(RxRequest.handleResult()).doOnSubscribe { mDisposables.add(it) }.subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        // Reloads from page 1 so the removed item disappears; any later pages that
                        // were loaded are dropped.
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

    /**
     * 点赞 取消点赞
     */
    private fun questFavour(id: Int?, isLike: Boolean) {
        showLoading()
        NetQuestUtils.instance.getApi().unFavour(id!!)
        // The if-expression picks the request Observable; compose and subscribe apply to whichever
        // branch is taken.
        if (isLike) {
            NetQuestUtils.instance.getApi().favourDelteDynamic(id)
        } else {
            NetQuestUtils.instance.getApi().favourDynamic(id)
        }.compose(RxRequest.handleResult()).doOnSubscribe { mDisposables.add(it) }.subscribe(object : Rx2CommonsSubscriber<Any>() {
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

    /**
     * 去订阅
     */
    private fun questOrder(id: Int?) {
        // Opens the order screen for this column. If a WHAT_ORDER_SUCCESS event is posted later,
        // onMessageEvent reloads the list.
        RechargeZlOrderActivity.start(activity!!, zlId!!)
    }

    override fun showEmpty() {
        super.showEmpty()
        // Replaces the base class's empty-state image with this screen's empty-collection icon.
        view?.findViewById<CommonEmptyView>(R.id.empty_layout)?.setImgDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.icon_collection_empty))
    }

    override fun showError() {
        super.showError()
        // The retry button on the network-error view restarts from page 1 through onRefresh.
        view?.findViewById<CommonErrorView>(R.id.error_layout)?.setContentText("网络异常")
        view?.findViewById<CommonErrorView>(R.id.error_layout)?.setBtnText("刷新")
        view?.findViewById<CommonErrorView>(R.id.error_layout)?.setBtnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onRefresh()
            }
        })
    }

    override fun onRefresh() {
        // Resetting pageNo makes questData's subscriber replace the list instead of appending.
        pageNo = 1
        questData()
    }

    override fun onLoadMoreRequested() {
        // pageNo is advanced before the request, and onFailure steps it back if that page fails.
        pageNo++
        questData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val myAdapter = adapter as DynamicAdapter
        // Only posts with zlSubscribeType 2 open the detail screen, which receives the post id and
        // column id; any other value only shows a hint telling the user to subscribe through the
        // column avatar.
        if (myAdapter.data?.get(position)?.zlSubscribeType == 2) {
            DynamicDetailActivity.start(activity!!, myAdapter.data!![position].id!!, myAdapter.data!![position].zlId)
        } else {
            showMsg("点击专栏头像订阅专栏，一起加入最热微评互动吧！")
        }
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, so no EventBus event can call onRefresh
        // against a destroyed view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
