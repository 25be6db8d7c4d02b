/*
 * Renders monthly plan options from zlOrderMoney items in the same item layout as the recharge
 * levels. Each bind fills the paid-price line, a struck-through original price, the duration label
 * and the selection styling. hasDiscount chooses the price wording and whether the original price
 * is shown.
 */
package com.ixvalin.gubang.adapter.mine

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.zlOrderMoney

class RechargeMonthLevelAdapter: BaseQuickAdapter<zlOrderMoney, BaseViewHolder>(R.layout.item_charge_level) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: zlOrderMoney?) {

        val bg = helper?.getView<RelativeLayout>(R.id.ll_bg)
        val beansName = helper?.getView<TextView>(R.id.tv_beans)
        val oriPrice = helper?.getView<TextView>(R.id.tv_ori_price)
        val money = helper?.getView<TextView>(R.id.tv_money)

        val flag = helper?.getView<TextView>(R.id.tv_flag)

        // With a discount the paid line gets a "实付" prefix; without one it shows discountPrice
        // alone. Both end in "元", and each price string is first passed through
        // StringUtils.replaceLab with ".0".
        beansName?.text = if(item?.hasDiscount == true){
            "实付"+(StringUtils.replaceLab(item.discountPrice?.toString(), ".0"))+"元"
        }else{
            (StringUtils.replaceLab(item?.discountPrice?.toString(), ".0"))+"元"
        }

        val originalPriceText = "原价"+ (StringUtils.replaceLab(item?.originalPrice?.toString(), ".0"))+"元"

        val spannableStr = SpannableString(originalPriceText)

        val strSpan = StrikethroughSpan()

        // The strike runs from 0 to the full length, so the "原价" label and the unit are crossed
        // out along with the number.
        spannableStr.setSpan(strSpan, 0, spannableStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        oriPrice?.text = spannableStr

        flag?.text = item?.discountStr

        // Only the original-price line depends on hasDiscount; the flag view is hidden in both
        // branches.
        if(item?.hasDiscount == true){
            flag?.visibility = View.GONE
            oriPrice?.visibility = View.VISIBLE
        }else{
            flag?.visibility = View.GONE
            oriPrice?.visibility = View.GONE
        }

        // Twelve months reads as "1年"; any other value, for example 3, reads as "3个月".
        if(item?.month == 12){
            money?.text = "1年"
        }else{
            money?.text = item?.month.toString()+"个月"
        }

        if (item?.selected == true) {
            bg?.background = ContextCompat.getDrawable(mContext,R.drawable.shape_recharge_selected)
            beansName?.setTextColor(ContextCompat.getColor(mContext,R.color.login_btn_color))
            money?.setTextColor(ContextCompat.getColor(mContext,R.color.login_btn_color))
        } else {
            bg?.background = ContextCompat.getDrawable(mContext,R.drawable.shape_recharge_unselected)
            beansName?.setTextColor(ContextCompat.getColor(mContext,R.color.c_5A5A5A))
            money?.setTextColor(ContextCompat.getColor(mContext,R.color.c_5A5A5A))
        }
    }
}
