/*
 * Binds each MyZlOrderBean to one row of item_zl_order_list. The name line joins zlName with a
 * subscription-length tag, the pay time is reformatted by DateUtils.str2Str, and the cost is
 * prefixed with a yuan sign.
 */
package com.ixvalin.gubang.adapter.order

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.order.MyZlOrderBean

class MyZlOrderAdapter : BaseQuickAdapter<MyZlOrderBean, BaseViewHolder>(R.layout.item_zl_order_list) {
    override fun convert(helper: BaseViewHolder?, item: MyZlOrderBean?) {
        val tvZlType = helper?.getView<TextView>(R.id.tv_zl_type)
        val tvZlName = helper?.getView<TextView>(R.id.tv_zl_name)
        val tvZlOrderCreateTime = helper?.getView<TextView>(R.id.tv_zl_order_create_time)
        val tvZlPayMoney = helper?.getView<TextView>(R.id.tv_zl_pay_money)

        tvZlName?.run {
            // Only a subscribeNum of exactly 12 shows the one-year tag; any other value, e.g. 3,
            // shows "【3个月】". A null item or field prints as "null" inside the template.
            text = "${item?.zlName}${if (item?.subscribeNum == 12) "【1年】" else "【${item?.subscribeNum}个月】"}"
        }

        tvZlOrderCreateTime?.run {
            text = DateUtils.str2Str(item?.payTime,"yyyy.MM.dd HH:mm")
        }

        tvZlPayMoney?.run {
            text = "¥${item?.costPrice}"
        }
    }
}
