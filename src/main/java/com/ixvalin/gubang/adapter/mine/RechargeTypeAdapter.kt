/*
 * Shows one payment-method row per PayTypeBean, choosing the icon and label from the type code and
 * a checked or unchecked mark from selected.
 */
package com.ixvalin.gubang.adapter.mine

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.PayTypeBean

class RechargeTypeAdapter: BaseQuickAdapter<PayTypeBean, BaseViewHolder>(R.layout.item_recharge_type){

    override fun convert(helper: BaseViewHolder?, item: PayTypeBean?) {

        val type = helper?.getView<ImageView>(R.id.img_type)
        val name = helper?.getView<TextView>(R.id.tv_name)
        val selected = helper?.getView<ImageView>(R.id.img_selected)

        // Type 1 gets the Alipay icon and label and type 2 the WeChat Pay ones; any other code
        // leaves the icon and name as they were.
        when(item?.type){
            1->{
                type?.setImageResource(R.mipmap.icon_ali_pay)
                name?.text = "支付宝支付"
            }
            2->{
                type?.setImageResource(R.mipmap.icon_wx_pay)
                name?.text = "微信支付"
            }
        }

        // A null item or flag shows the unchecked mark.
        if (item?.selected == true){
            selected?.setImageResource(R.mipmap.icon_pay_celectd)
        }else{
            selected?.setImageResource(R.mipmap.icon_pay_unselected)
        }
    }
}
