/*
 * First-launch privacy popup: a non-empty msg replaces the layout's text, and the agree button
 * runs the stored callback, if one is set, and then closes the popup.
 */
package com.ixvalin.gubang.pop

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.ixvalin.comlibrary.base.BasePopupWindow
import com.ixvalin.gubang.R

/**
 * 首次启动的隐私政策提示
 */
class PrivacyPermissionPopUpWindow(context: Context, msg: String, outsideCancelable: Boolean) :
        BasePopupWindow(context, R.layout.pop_privacy_permission, outsideCancelable) {

    private var mBtnClick: (() -> Unit)? = null

    init {
        if (!TextUtils.isEmpty(msg)) view.findViewById<TextView>(R.id.tv_content).text = msg
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mBtnClick?.invoke()
            dismiss()
        }
    }

    fun setBtnClick(btnClick: () -> Unit) {
        mBtnClick = btnClick
    }
}
