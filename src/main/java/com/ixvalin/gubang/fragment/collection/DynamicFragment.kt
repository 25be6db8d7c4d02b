/*
 * Shows the user's collected dynamics as a paged list, 20 items per page, with actions to remove
 * an item from the collection or toggle its like. The shared pageNo drives every questData call.
 * Refresh and each successful action reset it to 1, and load-more raises it. The adapter built in
 * getBaseQuickAdapter receives both the list data and the item callbacks, and every later step
 * reaches it through a null-safe call.
 */
package com.ixvalin.gubang.fragment.collection

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.adapter.mine.DynamicAdapter
import com.ixvalin.gubang.base.BasePagerFragment
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.mine.DynamicBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

/**
 * 动态列表
 */
class DynamicFragment : BasePagerFragment() {
    /**
     * Current page, counted from 1. It is lowered again when a load-more request fails, so the
     * same page is asked for next time.
     */
    private var pageNo = 1
    private var pageSize = 20

    /**
     * Null until getBaseQuickAdapter runs, which is why every use goes through ?.
     */
    var adapter: DynamicAdapter? = null
    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = DynamicAdapter(true, activity!!)
        adapter?.setCancelItemClickListener(object :DynamicAdapter.CancelItem{
            override fun cancelClick(position: Int) {
                // The collection entry is removed only when the dialog's confirming button is
                // pressed.
                MateriaDialogUtils.showDialog(activity, "确定取消收藏?", MaterialDialog.SingleButtonCallback { dialog, _ ->
                    dialog.dismiss()
                    // The id is read from the adapter's data at the time of confirmation, not when
                    // the item was clicked.
                    val id = adapter?.data?.get(position)?.id
                    questCancel(id)
                })
            }

            override fun favourClick(position: Int) {
                val like = adapter?.data?.get(position)?.isLike
                val id = adapter?.data?.get(position)?.id
                // An isLike value of 1 passes true, which selects favourDelteDynamic. A null or
                // any other value passes false, which selects favourDynamic.
                if (like!=null&&like==1) {
                    questFavour(id,true)
                }else{
                    questFavour(id,false)
                }
            }
        })
        return adapter
    }

    override fun initData() {
        questData()
    }

    /**
     * Requests page pageNo. A result for page 1 replaces the list, and a result for any later page
     * is appended to it.
     */
    private fun questData() {
        NetQuestUtils.getInstance().api.collectionDynamic(pageNo, pageSize)
            .compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<DynamicBean>>>() {
                override fun onSuccess(t: ResponseBase<ArrayList<DynamicBean>>?) {
                    if (pageNo == 1) {
                        // An empty first page shows the empty view and ends load-more, so no page
                        // 2 is requested.
                        if (t == null || ListUtils.isEmpty(t.records)) {
                            showEmpty()
                            adapter?.loadMoreComplete()
                            adapter?.loadMoreEnd()
                        } else {
                            showDataLayout()
                            // The adapter is attached to rv_list again on each non-empty first
                            // page before its data is replaced.
                            val rvList = view!!.findViewById<RecyclerView>(R.id.rv_list)
                            rvList?.adapter = adapter
                            adapter?.setNewData(t.records)
                            adapter?.loadMoreComplete()
                        }
                    } else {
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
                    super.onFailure(errorCode, errorMsg)
                    showEmpty()
                }

                override fun onError(e: Throwable) {
                    // When a later page fails, for example page 3, pageNo goes back to 2 and the
                    // adapter shows a load-more failure. The next load-more asks for page 3 again,
                    // and no error view is shown.
                    if (pageNo > 1) { pageNo--; adapter?.loadMoreFail(); return }
                    if (e is CommonsException) {
                        val errorMsg = e.msg
                        val errorCode = e.code
                        when (errorCode) {
                            // Codes 404 and 444 are routed to onFailure, so the empty view appears
                            // instead of the error view.
                            404, 444 -> {
                                onFailure(errorCode, errorMsg)
                                return
                            }
                        }
                    }
                    showError()
                }
            })
    }

    fun questFavour(id: Int?, isLike: Boolean) {
        showLoading()
        NetQuestUtils.getInstance().getApi().unFavour(id!!)
        (if (isLike)
            NetQuestUtils.getInstance().getApi().favourDelteDynamic(id)
        else
            NetQuestUtils.getInstance().getApi().favourDynamic(id)).
            compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        // After success the list is reloaded from page 1, so the answer replaces it.
                        pageNo = 1
                        questData()
                    }

                    // A failed like request shows the empty view and does not reload the list.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        showEmpty()
                    }

                    // Errors only hide the loading indicator and leave the list as it was.
                    override fun onError(e: Throwable) {
                        hideLoading()
                    }
                })
    }
    /**
     * Throws if id is null; on success page 1 is requested again.
     */
    fun questCancel(id:Int?){
        showLoading()
        NetQuestUtils.getInstance().api.collectionDelete(id!!)
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object :Rx2CommonsSubscriber<Any>(){
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        pageNo = 1
                        questData()
                    }

                    // A failed removal leaves the list as it was and only hides the loading
                    // indicator.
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
    override fun showEmpty() {
        super.showEmpty()
        // After the base empty view is shown, its image is replaced with the collection-specific
        // icon.
        val emptyLayout = view!!.findViewById<CommonEmptyView>(R.id.empty_layout)
        emptyLayout?.setImgDrawable(ContextCompat.getDrawable(activity!!, R.mipmap.icon_collection_empty))
    }

    override fun onRefresh() {
        pageNo = 1
        questData()
    }

    override fun onLoadMoreRequested() {
        // The page is raised before the request is made, and questData's onError lowers it again
        // if that request fails.
        pageNo++
        questData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        var dynamicAdapter = adapter as DynamicAdapter

        val data = dynamicAdapter.data?.get(position)
        val openRecommend = data?.openRecommend
        // Only an openRecommend value of exactly 0 shows the hint instead of opening the detail. A
        // null value opens the detail, which requires the item's id to be non-null.
        if (openRecommend != null && openRecommend == 0) {
            showMsg("点击专栏头像订阅专栏，一起加入最热微评互动吧！")
        } else {
            DynamicDetailActivity.start(activity!!, dynamicAdapter.data?.get(position)!!.id!!, dynamicAdapter.data?.get(position)?.zlId)
        }
    }

    companion object {

        val EXTRA_POSITION = "extra_position"
        val EXTRA_HOMEBEAN = "extra_home_bean"
        /**
         * The position is stored in the fragment's arguments under EXTRA_POSITION.
         */
        fun newInstance(position: Int): DynamicFragment {
            val fragment = DynamicFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }
}
