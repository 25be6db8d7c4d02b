/*
 * Renders each TopicBean as a titled block holding a nested list driven by one
 * TopicInnerContentAdapter per view holder. A tap on an inner row is passed to the registered
 * onMySelectedListener with the outer position, inner position and inner adapter, and that inner
 * position is then saved as lastSelectedPosition on the outer item.
 */
package com.ixvalin.gubang.adapter.order

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.order.TopicBean

class TopicContentAdapter : BaseQuickAdapter<TopicBean, BaseViewHolder>(R.layout.item_risk_evaluation) {
    override fun convert(helper: BaseViewHolder?, item: TopicBean?) {
        val tvTopicTitle = helper?.getView<TextView>(R.id.tv_topic_title)
        val rvTopicContent = helper?.getView<RecyclerView>(R.id.rl_topic_content)

        tvTopicTitle?.run {
            text = item?.topicTitle
        }

        rvTopicContent?.run {
            layoutManager = LinearLayoutManager(mContext)
        }

        // A recycled holder keeps its inner adapter, so only its data is replaced. A new adapter
        // is created only when the RecyclerView has none yet.
        val adapter = rvTopicContent?.adapter as TopicInnerContentAdapter? ?: TopicInnerContentAdapter()
        rvTopicContent?.run {
            this.adapter = adapter
        }

        adapter.setNewData(item?.dataList)
        // The listener is replaced on every bind and reads adapterPosition at tap time. It runs
        // before lastSelectedPosition is updated, so it can still see the previous choice.
        adapter.setOnItemClickListener { _, _, position ->
            mOnMySelected?.onMySelected(helper?.adapterPosition!!, position, adapter)

            data[helper?.adapterPosition!!].lastSelectedPosition = position
        }
    }

    fun setOnMySelectedListener(onMySelected: onMySelectedListener?) {
        mOnMySelected = onMySelected
    }

    interface onMySelectedListener {
        fun onMySelected(position: Int, innerPosition:Int, innerAdapter: TopicInnerContentAdapter)
    }

    /**
     * Stays null until setOnMySelectedListener is called; taps then still record
     * lastSelectedPosition.
     */
    private var mOnMySelected: onMySelectedListener? = null
}
