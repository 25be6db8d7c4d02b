/*
 * Shows the service agreement screen. start passes the title as a string extra for the title bar.
 * loadData then appends three pieces to tv_content in order: a greeting, an opening sentence, and
 * the service protocol string resource.
 */
package com.ixvalin.gubang.activity.other

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_provo.*

class ServiceProtocolActivity : BaseActivity() {

    override fun getLayoutId(): Int = -1

    override fun getChildContentLayoutId(): Int = R.layout.activity_provo

    override fun initView() {
        // Null if the extra is missing, which then leaves the title bar without a title string.
        val title = intent.getStringExtra(EXTRA_BUNDLE)
        mTitleView?.setTitle(title)
    }

    override fun loadData() {
        // The greeting gets no span, so it shows in tv_content's default text color.
        val spanStrGreeting = SpannableString("\n感谢选择股帮为您提供服务：\n")
        val spanStrBegin = SpannableString(
            "《股帮用户协议》（以下简称为“本协议”）由示例" +
                    "   企业（以下简称为“股帮”）和您签订。\n")
        spanStrBegin.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.black))
            , 0, spanStrBegin.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        val spanStr = SpannableString(resources.getString(R.string.service_protocol))
        spanStr.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_2A2A2A))
            , 0, spanStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // This style span is inclusive at its end, so text inserted right after the body would
        // take it on. The color span above, being exclusive at both ends, would not.
        spanStr.setSpan(
            StyleSpan(Typeface.NORMAL), 0, spanStr.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_content.append(spanStrGreeting)
        tv_content.append(spanStrBegin)
        tv_content.append(spanStr)
    }

    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, title: String) {
            val intent = Intent(context, ServiceProtocolActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, title)
            context.startActivity(intent)
        }
    }
}
