/*
 * A loading dialog in the LoadingTheme style that shows its message in its own inflated text view;
 * Back cancels it, but a touch outside does not.
 */
package com.ixvalin.comlibrary.widght

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ixvalin.comlibrary.R

class LoadingDialog(private val mContext: Context) : AlertDialog(mContext, R.style.LoadingTheme) {
    private var mTvMsg: TextView? = null
    private var mContentView: View? = null

    init {
        initView()
    }

    private fun initView() {
        // Inflated when the dialog is constructed, so setMessage can fill the text before the
        // first show; onCreate only attaches this view.
        mContentView = View.inflate(mContext,R.layout.dialog_loading,null)
        mTvMsg = mContentView!!.findViewById<TextView>(R.id.tv_dialog_loading)
        this.setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mContentView!!)
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
    }

    /**
     * Writes only to the inflated text view and does not call AlertDialog's own message handling.
     */
    override fun setMessage(message: CharSequence) {
        mTvMsg?.text = message
    }
}
