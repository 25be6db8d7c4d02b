/*
 * Shows a column's details fetched by id, with an order button that opens RechargeZlOrderActivity
 * for that same id. loadData calls initReceive before questDetailData because the request needs
 * zlId from the intent, and setData also reads isFree. On success setData fills the text fields,
 * then uses zlSubscribeType and isFree to choose whether the expiry row and date appear, whether
 * the disclaimer shows, and the button label. A failure response shows the empty state and a
 * thrown error shows the error state.
 */
package com.ixvalin.gubang.activity.specialcolumn

import android.content.Context
import android.content.Intent
import android.view.View
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.zlDetailBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import kotlinx.android.synthetic.main.activity_special_info.*

class SpecialInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return -1
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_special_info
    }

    // Stays -1 when the intent has no id, and the request is still sent with -1.
    private var zlId: Int = -1
    // A free column hides both the order button and the expiry row.
    private var isFree: Boolean = false

    override fun initView() {
        mTitleView?.setTitle("专栏详情")
    }

    override fun loadData() {
        initReceive()
        questDetailData()
        // The click reads zlId when tapped, which is the value initReceive already set.
        tv_order?.setOnClickListener {
            RechargeZlOrderActivity.start(this, zlId)
        }
    }

    private fun initReceive() {
        zlId = intent.getIntExtra(EXTRA_ZL_ID, -1)
        isFree = intent.getBooleanExtra(EXTRA_IS_FREE, false)
        if (isFree) {
            tv_order?.visibility = View.GONE
        } else {
            tv_order?.visibility = View.VISIBLE
        }
    }


    private fun questDetailData() {
        NetQuestUtils.getInstance().api.zlDetail(zlId).compose(RxRequest.handleResult()).subscribe(
            object : Rx2CommonsSubscriber<zlDetailBean>() {
                override fun onSuccess(t: zlDetailBean?) {
                    // A null body leaves the views as the layout defines them.
                    t?.let {
                        setData(it)

                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    showEmpty()

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showError()
                }

            }
        )
    }

    private fun setData(t: zlDetailBean) {
        GlideUtils.loadImage(this, t.zl?.avatarUrl, img_hot_second)
        tv_user_name?.let {
            it.text = t.zl?.name
        }
        tv_one_text?.let {
            it.text = t.zl?.slogan
        }
        tv_code_text?.let {
            it.text = t.zl?.sacNum
        }
        tv_instruction_text?.let {
            it.text = t.zl?.introduction
        }
        // The expiry row shows only for paid columns whose type is not 1. For example, type 2
        // shows the row with a date, while type 3 or null shows the row without the date text.
        if (!isFree && (t.zl?.zlSubscribeType == null || t.zl?.zlSubscribeType != 1)) {
            tv_end_time?.visibility = View.VISIBLE
            v_end_time?.visibility = View.VISIBLE
            if (t.zl?.zlSubscribeType != null && t.zl?.zlSubscribeType == 2) {
                tv_end_time_text?.visibility = View.VISIBLE
                tv_end_time_text?.let {
                    // expireTime is parsed with the full date-time pattern and shown with only the
                    // day part. A null expireTime gives empty text.
                    it.text = if (t.zl?.expireTime == null) "" else DateUtils.getDateString(
                        DateUtils.getLongMillis(
                            t.zl?.expireTime,
                            "yyyy-MM-dd HH:mm:ss"
                        ),
                        "yyyy-MM-dd"
                    )
                }
            } else {
                tv_end_time_text?.visibility = View.GONE
            }

        } else {
            tv_end_time_text?.visibility = View.GONE
            tv_end_time?.visibility = View.GONE
            v_end_time?.visibility = View.GONE
        }
        // The disclaimer appears only when isShowDisclaimer is exactly 1; null or any other value
        // hides it.
        if (t.zl?.isShowDisclaimer != null && t.zl?.isShowDisclaimer == 1) {
            ll_disclaimer?.visibility = View.VISIBLE
        } else {
            ll_disclaimer?.visibility = View.GONE
        }
        // Type 1 gets the subscribe label, and types 2 and 3 share the renew label. A null or
        // other type keeps the layout's text.
        if (t.zl?.zlSubscribeType != null && t.zl?.zlSubscribeType == 1) {
            tv_order?.text = "立即订阅"
        } else if (t.zl?.zlSubscribeType != null && t.zl?.zlSubscribeType == 2) {
            tv_order?.text = "立即续订"
        } else if (t.zl?.zlSubscribeType != null && t.zl?.zlSubscribeType == 3) {
            tv_order?.text = "立即续订"
        }


    }

    companion object {
        /**
         * start writes these keys and initReceive reads them, so both must use the same constants.
         */
        val EXTRA_ZL_ID = "extra_zl_id"
        val EXTRA_IS_FREE = "extra_is_free"
        fun start(context: Context, zlId: Int, isFree: Boolean) {
            val intent = Intent(context, SpecialInfoActivity::class.java)
            intent.putExtra(EXTRA_ZL_ID, zlId)
            intent.putExtra(EXTRA_IS_FREE, isFree)
            context.startActivity(intent)
        }
    }
}
