/*
 * Binds each TopicContentBean as one option row. isSelected picks the selected or unselected icon
 * as the image background, every row except the last shows a divider, and topicContent fills the
 * text.
 */
package com.ixvalin.gubang.adapter.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.order.TopicContentBean

class TopicInnerContentAdapter : BaseQuickAdapter<TopicContentBean, BaseViewHolder>(R.layout.item_topic_layout) {
    override fun convert(helper: BaseViewHolder?, item: TopicContentBean?) {
        val imgSelected = helper?.getView<ImageView>(R.id.img_selected)
        val tvTopicContent = helper?.getView<TextView>(R.id.tv_topic_content)
        val simpleView = helper?.getView<View>(R.id.v_simple)


        // Only an explicit true counts as selected; false or a null item falls to the unselected
        // icon. Both branches set the background, so a recycled row never keeps the other state.
        if (item?.isSelected == true) {
            imgSelected?.run {
                setBackgroundResource(R.mipmap.icon_pay_celectd)
            }
        } else {
            imgSelected?.run {
                setBackgroundResource(R.mipmap.icon_pay_unselected)
            }
        }

        // Only the last item hides its divider; recycled holders get it back
        if (helper?.adapterPosition == data.size - 1) {
            simpleView?.visibility = View.GONE
        } else {
            simpleView?.visibility = View.VISIBLE
        }

        tvTopicContent?.run{ text = item?.topicContent}

    }

}
