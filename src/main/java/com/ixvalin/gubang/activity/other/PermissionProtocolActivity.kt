/*
 * Shows a protocol text screen whose title comes from the string extra set by start. loadData
 * fills tv_content with a short heading followed by the permission protocol string resource, and
 * each part has its own color. onDestroy clears the text again.
 */
package com.ixvalin.gubang.activity.other

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_provo.*

class PermissionProtocolActivity : BaseActivity() {
    override fun getLayoutId(): Int = -1

    override fun getChildContentLayoutId(): Int = R.layout.activity_provo

    override fun initView() {
        val title = intent.getStringExtra(EXTRA_BUNDLE)
        mTitleView?.setTitle(title)
    }

    override fun loadData() {
        val spanStrBegin = SpannableString(
            "\n本版发布日期：2020年6月3日\r\n生效日期：2020年6月8日\r\n")
        // The color covers only the heading. Because the span is exclusive at both ends, it does
        // not spread onto text appended after it.
        spanStrBegin.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_2D2D2D))
            , 0, spanStrBegin.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spanStr = SpannableString(resources.getString(R.string.permission_protocol))
        spanStr.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_2A2A2A))
            , 0, spanStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tv_content.append(spanStrBegin)
        tv_content.append(spanStr)
    }

    override fun onDestroy() {
        super.onDestroy()
        tv_content.text = ""
    }

    companion object {
        /**
         * Despite the key's name, the extra holds the title String, which initView reads back with
         * getStringExtra.
         */
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, title: String) {
            val intent = Intent(context, PermissionProtocolActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, title)
            context.startActivity(intent)
        }
    }
}
