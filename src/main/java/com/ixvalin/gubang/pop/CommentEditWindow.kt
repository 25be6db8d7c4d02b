/*
 * Popup with a comment field whose hint comes from the constructor or update(); publish hands the
 * trimmed text to the listener and closes, while blank input leaves the popup open and sends
 * nothing.
 */
package com.ixvalin.gubang.pop

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.ixvalin.comlibrary.base.BasePopupWindow
import com.ixvalin.gubang.R

/**
 * 评论/回复输入框; 空内容不发布
 */
class CommentEditWindow(context: Context, hint: String, outsideCancelable: Boolean) :
        BasePopupWindow(context, R.layout.pop_comment_edit, outsideCancelable) {

    interface OnPublishClickListener {
        fun onPublishClick(msg: String?)
    }

    private var mListener: OnPublishClickListener? = null
    /**
     * Declared above the init block so the field is already found when init calls update(hint).
     */
    private val etComment = view.findViewById<EditText>(R.id.et_comment)

    init {
        update(hint)
        view.findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            val content = etComment.text.toString().trim()
            if (TextUtils.isEmpty(content)) return@setOnClickListener
            dismiss()
            mListener?.onPublishClick(content)
        }
    }

    /**
     * Changes only the hint; setContent fills in the actual text.
     */
    override fun update(msg: String) {
        etComment.hint = msg
    }

    fun setPublishClickListener(listener: OnPublishClickListener) {
        mListener = listener
    }

    fun setContent(content: String) {
        etComment.setText(content)
    }

    companion object {
        fun newInstance(context: Context, hint: String, outsideCancelable: Boolean) = CommentEditWindow(context, hint, outsideCancelable)
    }
}
