/*
 * Binds one column cell in the grid: avatar, name, a new-message dot and a subscribe button. The
 * button's visibility and label follow the item's zlSubscribeType and zlType codes. Button taps go
 * to the MyClickListener set via setMyClickListener, which SpecialColmnAdapter assigns on every
 * bind, together with the cell's adapter position. Rows are recycled, so any branch that leaves a
 * view untouched keeps the state left by a previously bound item.
 */
package com.ixvalin.gubang.adapter.specialcolumn

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.SpecialColmnDetailBean

class SpecialColmnInnerAdapter : BaseQuickAdapter<SpecialColmnDetailBean, BaseViewHolder>(R.layout.item_special_colmn_inner_layout) {

    /**
     * Read when the button is tapped, so replacing it later affects listeners that are already
     * bound.
     */
    private var mClickListener: MyClickListener? = null

    fun setMyClickListener(myClickListener: MyClickListener?) {
        this.mClickListener = myClickListener
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: SpecialColmnDetailBean?) {

        val userHead = helper?.getView<RoundImageView>(R.id.img_head)
        val useName = helper?.getView<TextView>(R.id.tv_user_name)
        val tvOrder = helper?.getView<TextView>(R.id.tv_order)
        val imgEnd = helper?.getView<ImageView>(R.id.img_end)
        val msg = helper?.getView<View>(R.id.v_msg)
        GlideUtils.loadPlaceImage(mContext, item?.avatarUrl, userHead,
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple), ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))
        useName?.text = item?.name
        // Asserted non-null. A count above zero shows the dot; zero or a negative count hides it.
        val newMessageSum = item?.newMessageSum!!
        if (newMessageSum > 0) {
            msg?.visibility = View.VISIBLE
        } else {
            msg?.visibility = View.GONE
        }
        tvOrder?.setOnClickListener {
            // The position is taken from the holder at click time, so it stays correct after items
            // shift.
            mClickListener?.orderClick(helper?.adapterPosition!!)
        }
        when {
            item?.zlSubscribeType ==1 -> {
             tvOrder?.visibility = View.VISIBLE
                imgEnd?.visibility = View.INVISIBLE
                when {
                    // zlType 1 gives the paid-subscription label and 2 the free one; any other
                    // value keeps the previous text.
                    item?.zlType ==1 -> tvOrder?.text = "付费订阅"
                    item?.zlType ==2 -> tvOrder?.text = "免费订阅"
                    else -> {
                    }
                }
            }
            item?.zlSubscribeType ==2 -> {
                tvOrder?.visibility = View.GONE
                imgEnd?.visibility = View.INVISIBLE
            }
            item?.zlSubscribeType ==3 ->{
                imgEnd?.visibility = View.VISIBLE
                tvOrder?.visibility = View.VISIBLE

                when {
                    item?.zlType ==1 -> tvOrder?.text = "付费订阅"
                    item?.zlType ==2 -> tvOrder?.text = "免费订阅"
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * Implemented by the screen; receives the adapter position of the cell whose subscribe button
     * was tapped.
     */
    interface MyClickListener {
        fun orderClick(position:Int)

    }
}
