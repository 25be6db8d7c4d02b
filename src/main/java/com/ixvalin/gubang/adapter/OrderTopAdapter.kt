/*
 * Binds each column entry to a row showing an avatar, the name and the slogan. It uses
 * zlSubscribeType and zlType to decide whether the subscribe image is shown.
 */
package com.ixvalin.gubang.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.SpecialColmnDetailBean

class OrderTopAdapter : BaseQuickAdapter<SpecialColmnDetailBean, BaseViewHolder>(R.layout.item_order_top) {

    override fun convert(helper: BaseViewHolder?, item: SpecialColmnDetailBean?) {
        val img = helper?.getView<ImageView>(R.id.img)
        val imgAdd = helper?.getView<ImageView>(R.id.img_add)
        val name = helper?.getView<TextView>(R.id.tv_name)
        val desc = helper?.getView<TextView>(R.id.tv_top_desc)
        // Both drawable arguments are the same head icon drawable.
        GlideUtils.loadPlaceImage(
            mContext, item?.avatarUrl, img,
            ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple), ContextCompat.getDrawable(
                mContext,
                R.mipmap.icon_head_simple
            )
        )
        // 根据订阅类型控制订阅按钮的显示
        when (item?.zlSubscribeType) {
            // Type 1 hides the subscribe image only when zlType is 2, type 2 always hides it and
            // type 3 always shows it. Any other value, or a null item, sets nothing, so a recycled
            // view keeps its earlier visibility.
            1 -> {
                when (item.zlType) {
                    2 -> {
                        imgAdd?.visibility = View.GONE
                    }
                    else -> {
                        imgAdd?.visibility = View.VISIBLE
                    }
                }

            }
            2 -> {
                imgAdd?.visibility = View.GONE
            }
            3 -> {
                imgAdd?.visibility = View.VISIBLE
            }
        }

        name?.text = item?.name
        desc?.text = item?.slogan

    }
}
