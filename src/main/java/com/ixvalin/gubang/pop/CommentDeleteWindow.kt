/*
 * Popup that confirms deleting a comment: the delete button closes the popup and then calls the
 * registered listener, cancel only closes it, and with no listener set delete just closes.
 */
package com.ixvalin.gubang.pop

import android.content.Context
import android.widget.TextView
import com.ixvalin.comlibrary.base.BasePopupWindow
import com.ixvalin.gubang.R

/**
 * 删除评论
 */
class CommentDeleteWindow(context: Context, outsideCancelable: Boolean) :
        BasePopupWindow(context, R.layout.pop_comment_delete, outsideCancelable) {

    interface OnDeleteClickListener {
        fun onDeleteClick()
    }

    private var mListener: OnDeleteClickListener? = null

    init {
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // Dismissing before the callback means the popup is already gone if the listener opens
            // another window or screen.
            dismiss()
            mListener?.onDeleteClick()
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        mListener = listener
    }

    companion object {
        fun newInstance(context: Context, msg: String, outsideCancelable: Boolean) = CommentDeleteWindow(context, outsideCancelable)
    }
}
