/*
 * Renders each group of columns as a titled section with a nested three-column grid, or shows an
 * empty-state view when the group has no entries. Both listeners are stored here and passed to
 * each inner SpecialColmnInnerAdapter as a row is bound, so they should be set before data is
 * shown. A tap in an inner grid is reported with its inner position plus this row's adapter
 * position.
 */
package com.ixvalin.gubang.adapter.specialcolumn

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.SpecialColmnBean

class SpecialColmnAdapter : BaseQuickAdapter<SpecialColmnBean, BaseViewHolder>(R.layout.item_special_column) {

    /**
     * Receives taps on inner grid cells; set via setInnerItemClick.
     */
    private var mInnerItemClickListener: OnInnerItemClickListener? = null

    /**
     * Forwarded unchanged to every inner adapter on each bind.
     */
    private var mClickListener: SpecialColmnInnerAdapter.MyClickListener? = null
    fun setInnerItemClick(innerItemClickListener: OnInnerItemClickListener?) {
        this.mInnerItemClickListener = innerItemClickListener
    }

    fun setMyClickListener(myClickListener: SpecialColmnInnerAdapter.MyClickListener?) {
        this.mClickListener = myClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: SpecialColmnBean?) {
        val recyclerView = helper?.getView<RecyclerView>(R.id.rv_inner_list)
        val emptyLayout = helper?.getView<CommonEmptyView>(com.ixvalin.comlibrary.R.id.base_page_empty_layout)
        val itemName = helper?.getView<TextView>(R.id.tv_item_name)
        itemName?.text = item?.itemName
        if (!ListUtils.isEmpty(item?.dataList)){
            emptyLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            // Reuses the adapter already attached to a recycled view holder, so a rebind swaps
            // data instead of building a new adapter. The cast requires any existing adapter to be
            // a SpecialColmnInnerAdapter.
            val mAdapter = if (recyclerView?.adapter == null) {
                SpecialColmnInnerAdapter()
            } else {
                recyclerView?.adapter as SpecialColmnInnerAdapter
            }
            // A fresh three-span GridLayoutManager is assigned on every bind.
            recyclerView?.layoutManager = GridLayoutManager(mContext, 3)
            recyclerView?.adapter = mAdapter
            mAdapter?.setNewData(item?.dataList)
            mAdapter?.setMyClickListener(mClickListener)
            // Re-registered on each bind. The outer position is read from the holder when the tap
            // happens, not when the row is bound.
            mAdapter?.setOnItemClickListener { adapter, view, position ->
                mInnerItemClickListener?.onInnerItemClick(position, helper?.adapterPosition!!)
            }
        }else{
            emptyLayout?.visibility = View.VISIBLE
            // An empty group at adapter position 1 shows the no-more-columns message; an empty
            // group at any other position shows the not-subscribed-yet message.
            if (helper?.adapterPosition == 1){
                emptyLayout?.setContentText("没有更多专栏了")
            }else{
                emptyLayout?.setContentText("你还没有订阅哦~")
            }


            recyclerView?.visibility = View.GONE
        }


    }

    /**
     * position is the index inside the inner grid; parentPosition is the outer row's adapter
     * position.
     */
    interface OnInnerItemClickListener {
        fun onInnerItemClick(position: Int, parentPosition: Int)
    }
}
