/*
 * Popup listing the payment methods from PayTypeHelper as a single-choice list; confirm closes the
 * popup and reports the chosen method's type to the listener.
 */
package com.ixvalin.gubang.pop

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ixvalin.comlibrary.base.BasePopupWindow
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.RechargeTypeAdapter
import com.ixvalin.gubang.helper.PayTypeHelper

/**
 * 选择支付方式: 1 支付宝, 2 微信
 */
class PayTypeWindow(context: Context, outsideCancelable: Boolean) :
        BasePopupWindow(context, R.layout.pop_pay_type, outsideCancelable) {

    interface OnConfirmClickListener {
        fun onConfirmClick(payType: Int)
    }

    private var mListener: OnConfirmClickListener? = null
    private val mAdapter = RechargeTypeAdapter()

    init {
        val rvPayType = view.findViewById<RecyclerView>(R.id.rv_pay_type)
        rvPayType.layoutManager = LinearLayoutManager(context)
        rvPayType.adapter = mAdapter
        mAdapter.setNewData(PayTypeHelper.setPayTypeList())
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data.forEachIndexed { index, bean -> bean.selected = index == position }
            mAdapter.notifyDataSetChanged()
        }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // firstOrNull takes the selected row; with no row selected, or with a null type, the
            // listener gets 0.
            mListener?.onConfirmClick(mAdapter.data.firstOrNull { it.selected == true }?.type ?: 0)
        }
    }

    fun setOnConfirmClickListener(listener: OnConfirmClickListener) {
        mListener = listener
    }

    companion object {
        fun newInstance(context: Context, outsideCancelable: Boolean) = PayTypeWindow(context, outsideCancelable)
    }
}
