/*
 * Shows the about screen: a title, a fixed version label, and two links that open the user
 * agreement and privacy policy screens with their titles.
 */
package com.ixvalin.gubang.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.other.PermissionProtocolActivity
import com.ixvalin.gubang.activity.other.ServiceProtocolActivity
import com.ixvalin.gubang.base.BaseActivity

class AboutActivity : BaseActivity() {



    /**
     * The base layout id is -1; the screen content comes from activity_about.
     */
    override fun getLayoutId(): Int = -1
    override fun getChildContentLayoutId(): Int = R.layout.activity_about

    companion object {
        var EXTRA_BUNDLE = "extra_bundle"
            private set

        /**
         * The bundle travels under EXTRA_BUNDLE, whose setter is private.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, AboutActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE,bundle)
            context.startActivity(intent)
        }

    }


    override fun initView() {
        mTitleView?.setTitle("关于我们")
        // The version label is fixed text, not read from the installed package.
        findViewById<TextView>(R.id.tv_version)?.text = "版本号：1.0.0"

        findViewById<TextView>(R.id.tv_service)?.setOnClickListener {
            ServiceProtocolActivity.start(this@AboutActivity,"用户协议")
        }
        findViewById<TextView>(R.id.tv_permission)?.setOnClickListener {
            PermissionProtocolActivity.start(this@AboutActivity,"隐私政策")
        }
    }

    override fun loadData() {
        initReceive()
    }

    private fun initReceive() {

    }


}
