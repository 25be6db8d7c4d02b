/*
 * Renders one recharge option per RechargeBean, showing the same num value twice with different
 * suffixes. The background and text colors switch on the item's selected flag. Which items are
 * selected is decided by whoever fills the list; this adapter only reflects the flag on each bind.
 */
package com.ixvalin.gubang.adapter.mine

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.RechargeBean

class RechargeLevelAdapter: BaseQuickAdapter<RechargeBean, BaseViewHolder>(R.layout.item_charge_level) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: RechargeBean?) {

        val bg = helper?.getView<RelativeLayout>(R.id.ll_bg)
        val beansName = helper?.getView<TextView>(R.id.tv_beans)
        val money = helper?.getView<TextView>(R.id.tv_money)

        val flag = helper?.getView<TextView>(R.id.tv_flag)
        // The tag view is hidden on every bind, because this layout is shared with
        // RechargeMonthLevelAdapter, which also looks it up.
        flag?.visibility = View.GONE

        beansName?.text = item?.num.toString()+"研豆"

        money?.text = item?.num.toString()+"元"

        // Only an explicit true counts as selected, so a null item or a null flag gets the
        // unselected background and grey text colors.
        if (item?.selected == true) {
            bg?.background = ContextCompat.getDrawable(mContext,R.drawable.shape_recharge_selected)
            beansName?.setTextColor(ContextCompat.getColor(mContext,R.color.login_btn_color))
            money?.setTextColor(ContextCompat.getColor(mContext,R.color.login_btn_color))
        } else {
            bg?.background = ContextCompat.getDrawable(mContext,R.drawable.shape_recharge_unselected)
            beansName?.setTextColor(ContextCompat.getColor(mContext,R.color.c_5A5A5A))
            money?.setTextColor(ContextCompat.getColor(mContext,R.color.c_A5A5A5))
        }
    }
}
