/*
 * Shows the screen after a column subscription is paid. loadData posts three success events to the
 * default EventBus, fills a two-column list of recommended columns, and builds the confirmation
 * line from the launch Bundle. The list adapter is created in initView but attached to the
 * RecyclerView only once a non-empty result arrives. Leaving the screen by the title button, the
 * bottom button or back first finishes any RechargeZlOrderActivity on the stack, so the user does
 * not land back on the order form.
 */
package com.ixvalin.gubang.activity.order

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.OrderTopAdapter
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.SpecialColmnDetailBean
import com.ixvalin.comlibrary.request.Response
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus

class OrderResultActivity : BaseActivity() {
    override fun getLayoutId(): Int = -1
    override fun getChildContentLayoutId(): Int = R.layout.activity_order_result
    override fun initView() {
        mTitleView?.setTitle("支付成功")
        mTitleView?.setLeftText("返回首页")
        // The left title button goes through onBackPressed, so it also closes the order screen.
        mTitleView?.setLeftClick(object :View.OnClickListener{
           override fun onClick(view: View?) {
                onBackPressed()
           }
        })
        initHeadView()


        findViewById<TextView>(R.id.tv_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // This button closes the order screen and this one directly, bypassing
                // onBackPressed.
                ActivityStackUtils.getInstance().finishActivity(RechargeZlOrderActivity::class.java)
                finish()
            }

        })


    }

    @SuppressLint("SetTextI18n")
    override fun loadData() {
        // Events go out before the request and the extras are read, so other screens refresh even
        // if the rest fails.
        notifySuccess()
        // With true the request always goes to priorityZl, so the list shows recommended columns.
        questHotZL(true)
       chargeMonth=  intent?.getBundleExtra(EXTRA_BUNDLE)?.getString("chargeMonth")
       thisTimePoints=    intent?.getBundleExtra(EXTRA_BUNDLE)?.getString("thisTimePoints")
        // Bundle.getInt returns 0 when the key is absent, so zlId is null only when the extra
        // bundle itself is missing.
        zlId=  intent?.getBundleExtra(EXTRA_BUNDLE)?.getInt("zlId")
       val  zlName=  intent?.getBundleExtra(EXTRA_BUNDLE)?.getString("zlName")
        // String concatenation prints a missing extra as the text "null", for example "您已成功订阅 null
        // null，并获取积分 null".
        findViewById<TextView>(R.id.tv_worn)?.setText("您已成功订阅 "+zlName+" "+chargeMonth+"，并获取积分 "+thisTimePoints)

    }

    /**
     * Shows the message, then posts three MessageEvents with different what codes and the same
     * text, one each for the special-order, order-success and main-refresh listeners.
     */
    private fun notifySuccess() {
        showMsg("订阅成功")
        var msg = MessageEvent()
        msg.what = msg.WHAT_SPECIAL_ORDER
        msg.msg = "订阅成功"
        EventBus.getDefault().post(msg)
        var msg1 = MessageEvent()
        msg1.what = msg1.WHAT_ORDER_SUCCESS
        msg1.msg = "订阅成功"
        EventBus.getDefault().post(msg1)
        var msg2 = MessageEvent()
        msg2.what = msg2.WHAT_REFRESH_MAIN
        msg2.msg = "订阅成功"
        EventBus.getDefault().post(msg2)
    }


    private var hotAdapter: OrderTopAdapter? = null
    private fun initHeadView() {
        findViewById<RecyclerView>(R.id.rc_order)?.layoutManager = GridLayoutManager(this, 2)
        hotAdapter = OrderTopAdapter()
        // A click opens the column detail for the tapped item's id when a session id is stored.
        // Without one it opens sign-in with an empty Bundle instead.
        hotAdapter?.setOnItemClickListener { _, _, position ->
            if (!TextUtils.isEmpty(SpUtils.getSessionId())) {
                SpecialColumnNewDetailActivity.start(this, hotAdapter?.data?.get(position)?.id!!)
            } else {
                SignInActivity.start(this@OrderResultActivity, Bundle())

            }
        }


    }

    private var zlId: Int? = 0
    private var pageNo: Int = 1
    private var pageSize: Int = 20
    private var chargeMonth: String? = ""
    private var thisTimePoints: String? = ""
    private fun questHotZL(hasAttention: Boolean) {
        var observable: Observable<Response<ResponseBase<ArrayList<SpecialColmnDetailBean>>>>? = null
        NetQuestUtils.getInstance().api.hotZl(pageNo, pageSize)
        if (hasAttention) {
            // Page 1 with size 2 fills exactly one row of the two-column grid.
            observable = NetQuestUtils.getInstance().api.priorityZl(1, 2)
        } else {
            observable = NetQuestUtils.getInstance().api.hotZl(1, 2)
        }
        // Every outcome (success, failure or error) calls hideLoading.
        observable
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<SpecialColmnDetailBean>>>() {
                override fun onSuccess(t: ResponseBase<ArrayList<SpecialColmnDetailBean>>?) {
                    hideLoading()
                    // With a null result or empty records the adapter is never attached, so the
                    // list stays blank.
                    if (t != null && !ListUtils.isEmpty(t.records)) {
                        findViewById<RecyclerView>(R.id.rc_order)?.adapter = hotAdapter
                        hotAdapter?.setNewData(t.records)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }

            })


    }


    /**
     * Callers must pass chargeMonth, thisTimePoints and zlName as strings, and zlId as an int,
     * inside this bundle.
     */
    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, OrderResultActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Finishes the order screen first, then runs the normal back handling for this activity.
     */
    override fun onBackPressed() {
        ActivityStackUtils.getInstance().finishActivity(RechargeZlOrderActivity::class.java)
        super.onBackPressed()
    }
}
