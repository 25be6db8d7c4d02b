/*
 * Displays one subscription order passed in from the list screen. initView calls initReceive,
 * which reads the serialized record from the intent. loadData then fills the text views from that
 * record, so it depends on initReceive having run first.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.order.MyZlOrderBean

class MyOrderDetailActivity : BaseActivity() {


    companion object {

        var EXTRA_BUNDLE = "extra_bundle"
            private set

        /**
         * Key of the record inside the nested bundle; MyOrderActivity writes the record under this
         * key.
         */
        var EXTRA_MY_ZL_BEAN = "extra_MyZlOrderBean"
            private set

        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, MyOrderDetailActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return View.NO_ID
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_order_pay_detail
    }

    override fun initView() {
        mTitleView?.setTitle("订单详情")
        initReceive()
    }

    private var detailBean:MyZlOrderBean? = null

    private fun initReceive() {
        // The record sits two levels deep: a Bundle under EXTRA_BUNDLE, then the Serializable
        // under EXTRA_MY_ZL_BEAN. A missing bundle or entry leaves detailBean null.
        detailBean = intent?.getBundleExtra(MyOrderDetailActivity.EXTRA_BUNDLE)?.getSerializable(MyOrderDetailActivity.EXTRA_MY_ZL_BEAN) as MyZlOrderBean?
    }

    override fun loadData() {
        // Any value other than 12 is shown in months, for example 3 becomes "3个月".
        val subscribeNum= detailBean?.subscribeNum
        // A 12-month subscription is shown as one year
        val subString =
                if (subscribeNum != 12) { detailBean?.subscribeNum.toString() + "个月" }else{
                      "1年"
                }

        // The product name prefixes "订阅", then joins the column name and the duration text, so a
        // 12-month order ends in "1年".
        findViewById<TextView>(R.id.tv_product_name_text)?.text = "订阅${detailBean?.zlName}${subString}"
        findViewById<TextView>(R.id.tv_product_time_text)?.text = subString
        findViewById<TextView>(R.id.tv_real_pay_text)?.text = detailBean?.costPrice.toString() + "元"
        // payTime is reformatted through DateUtils.str2Str into the pattern year.month.day
        // hour:minute.
        findViewById<TextView>(R.id.tv_pay_time_text)?.text = DateUtils.str2Str(detailBean?.payTime, "yyyy.MM.dd HH:mm")
        findViewById<TextView>(R.id.tv_order_no_text)?.text = detailBean?.orderNo
        findViewById<TextView>(R.id.tv_pay_type_text)?.text = detailBean?.payChannel
    }


}
