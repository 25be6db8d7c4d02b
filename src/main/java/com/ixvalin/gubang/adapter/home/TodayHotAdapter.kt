/*
 * Shows each ToDayHotBean as a row that holds its own horizontal-free nested RecyclerView, filled
 * by a TodayHotInnerAdapter with the row's detailList. A caller registers one
 * OnInnerItemClickListener through setInnerItemClick. Each bind routes the inner adapter's item
 * clicks to that listener. The listener gets both the inner item position and the outer row's
 * adapter position.
 */
package com.ixvalin.gubang.adapter.home

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.ToDayHotBean

class TodayHotAdapter : BaseQuickAdapter<ToDayHotBean, BaseViewHolder>(R.layout.item_inner_recyclerview_layout) {

    private var mInnerItemClickListener: OnInnerItemClickListener? = null

    /**
     * 内部是一个RecyclerView，需要添加监听
     */
    fun setInnerItemClick(innerItemClickListener: OnInnerItemClickListener?) {
        mInnerItemClickListener = innerItemClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: ToDayHotBean?) {
        val recyclerView: RecyclerView? = helper?.getView(R.id.rv_inner_list)
        var mAdapter: TodayHotInnerAdapter? = null
        //首次创建适配器，之后复用RecyclerView中已有的适配器
        if (recyclerView?.adapter == null) {
            mAdapter = TodayHotInnerAdapter()
        } else {
            // A recycled row keeps its inner adapter, so it is reused rather than rebuilt. Any
            // adapter already on this view must be a TodayHotInnerAdapter or the cast throws.
            mAdapter = recyclerView?.adapter as TodayHotInnerAdapter
        }
        //设置item布局样式
        recyclerView?.layoutManager = LinearLayoutManager(mContext)
        //设置内容
        recyclerView?.adapter = mAdapter
        //赋值数据源
        mAdapter?.setNewData(item?.detailList)
        //给 Inner 的Item设置点击
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mInnerItemClickListener != null)
                // The listener field and the row position are read when the click happens, not at
                // bind time. A listener set after binding still receives clicks.
                mInnerItemClickListener!!.onInnerItemClick(position, helper?.adapterPosition!!)
        }
    }

    // 内部RecyclerView 的Item点击监听
    interface OnInnerItemClickListener {
        fun onInnerItemClick(position: Int, parentPosition: Int)
    }
}
