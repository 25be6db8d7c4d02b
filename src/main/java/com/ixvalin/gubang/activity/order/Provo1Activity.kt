/*
 * Shows the protocol title and text from string resources in the shared activity_provo layout. The
 * start helper wraps the optional BaseWebViewBean in a Bundle as a Serializable and launches the
 * activity.
 */
package com.ixvalin.gubang.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.BaseWebViewBean

class Provo1Activity : BaseActivity() {
    override fun getLayoutId(): Int =-1
    override fun getChildContentLayoutId(): Int =R.layout.activity_provo
    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.protocol_title))
        // getText keeps any styling spans in the resource, which getString would drop.
        findViewById<TextView>(R.id.tv_content)?.text=resources.getText(R.string.protocol_content)
    }

    override fun loadData() {
    }
    companion object {
        val EXTRA_ENTITY = "extra_entity"
        fun start(
            context: Context,
            mwebViewReceiveEntity: BaseWebViewBean?
        ) {
            val intent = Intent(context, Provo1Activity::class.java)
            val bundle = Bundle()
            // A null entity is stored under the key as well, so the extra is always present.
            bundle.putSerializable(
                EXTRA_ENTITY,
                mwebViewReceiveEntity
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
