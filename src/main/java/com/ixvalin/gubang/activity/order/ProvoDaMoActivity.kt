/*
 * Shows the protocol_damo title and text from string resources in the same activity_provo layout
 * as Provo1Activity. Its start helper places the optional BaseWebViewBean into a Bundle as a
 * Serializable under EXTRA_ENTITY and starts the activity.
 */
package com.ixvalin.gubang.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.BaseWebViewBean

class ProvoDaMoActivity : BaseActivity() {
    override fun getLayoutId(): Int =-1
    override fun getChildContentLayoutId(): Int =R.layout.activity_provo
    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.protocol_damo_title))
        // getText returns the resource as a CharSequence with its styling intact, unlike
        // getString.
        findViewById<TextView>(R.id.tv_content)?.text=resources.getText(R.string.protocol_damo_content)
    }

    override fun loadData() {
    }

    companion object {
        val EXTRA_ENTITY = "extra_entity"
        fun start(
            context: Context,
            mwebViewReceiveEntity: BaseWebViewBean?
        ) {
            val intent = Intent(context, ProvoDaMoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(
                EXTRA_ENTITY,
                mwebViewReceiveEntity
            )
            // putExtras copies the Bundle's entries into the Intent, so the entity is read back by
            // key rather than as a nested Bundle.
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
