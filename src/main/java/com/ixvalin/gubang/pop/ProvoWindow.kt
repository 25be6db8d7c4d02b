/*
 * Agreement popup shown before subscribing: two links open the agreement screens while the popup
 * stays up, and confirm closes it before telling the listener.
 */
package com.ixvalin.gubang.pop

import android.content.Context
import android.widget.TextView
import com.ixvalin.comlibrary.base.BasePopupWindow
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.order.Provo1Activity
import com.ixvalin.gubang.activity.order.ProvoDaMoActivity

/**
 * 订阅前确认协议
 */
class ProvoWindow(context: Context, outsideCancelable: Boolean) :
        BasePopupWindow(context, R.layout.pop_provo, outsideCancelable) {

    interface OnConfirmClickListener {
        fun onConfirmClick()
    }

    private var mListener: OnConfirmClickListener? = null

    init {
        // The links pass null and do not dismiss, so the popup still waits for confirm.
        view.findViewById<TextView>(R.id.tv_provo1).setOnClickListener { Provo1Activity.start(context, null) }
        view.findViewById<TextView>(R.id.tv_provo2).setOnClickListener { ProvoDaMoActivity.start(context, null) }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // With no listener set, confirm only closes the popup.
            mListener?.onConfirmClick()
        }
    }

    fun setOnConfirmClickListener(listener: OnConfirmClickListener) {
        mListener = listener
    }

    companion object {
        fun newInstance(context: Context, outsideCancelable: Boolean) = ProvoWindow(context, outsideCancelable)
    }
}
