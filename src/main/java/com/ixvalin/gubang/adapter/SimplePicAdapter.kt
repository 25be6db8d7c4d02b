/*
 * Shows share targets. Each item's drawable resource id supplies the icon, and its adapter
 * position picks the text label.
 */
package com.ixvalin.gubang.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R

class SimplePicAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_share_layout) {
    override fun convert(helper: BaseViewHolder?, item: Int?) {
        val pic = helper?.getView<RoundImageView>(R.id.img)
        // item!! throws if the list holds a null id; the id is resolved to a Drawable before it is
        // handed to GlideUtils.
        GlideUtils.loadImage(
            mContext,
            ContextCompat.getDrawable(mContext, item!!), pic
        )
        // Labels follow fixed positions 0 to 5 (WeChat, WeChat Moments, Sina Weibo, QQ, generate
        // card, copy link), so the icon list must use the same order. Positions past 5 get no
        // label and keep what the recycled view last showed.
        when (helper?.adapterPosition) {
            0 -> {
                helper.setText(R.id.tv_name, "微信")
            }
            1 -> {
                helper.setText(R.id.tv_name, "微信朋友圈")
            }
            2 -> {
                helper.setText(R.id.tv_name, "新浪微博")
            }
            3 -> {
                helper.setText(R.id.tv_name, "QQ")
            }
            4 -> {
                helper.setText(R.id.tv_name, "生成卡片")
            }
            5 -> {
                helper.setText(R.id.tv_name, "复制链接")
            }
        }
    }
}
