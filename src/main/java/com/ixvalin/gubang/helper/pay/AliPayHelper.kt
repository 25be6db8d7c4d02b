/*
 * Runs an Alipay payment in two steps that share this helper's state. getPayParams sends the order
 * request to the server, stores orderNo and zlId, then calls the SDK's PayTask.payV2 on a new
 * thread. The SDK result comes back through mHandler, which logs it and posts a MessageEvent
 * carrying orderNo over EventBus. questOrderResult separately asks the server whether an order was
 * paid and, if it was, opens OrderResultActivity with a bundle that includes the stored zlId.
 * Every request casts mContext to BaseActivity to show and hide the loading view.
 */
package com.ixvalin.gubang.helper.pay

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.gubang.activity.order.OrderResultActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.order.OrderResultBean
import com.ixvalin.gubang.bean.order.PayReceiveBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

class AliPayHelper(var mContext: Context) {
    var APPID = ""
    var RSA_PRIVATE = ""
    private val SDK_PAY_FLAG = 1
    private var chargeMonth = ""
    private var orderNo = ""
    private var zlId = 0
    /**
     * The Handler is bound to the looper of the thread that builds this helper, so the SDK result
     * moves off the payment worker thread before it reaches EventBus.
     */
    private var mHandler = Handler(Handler.Callback {
        when (it.what) {
            SDK_PAY_FLAG -> {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(it.obj as Map<String?, String?>)
                val resultStatus = payResult.resultStatus
                Log.e("alipay====>", payResult.memo)
                Log.e("alipay====>", resultStatus)

                // The event is posted whatever resultStatus holds, so telling success from cancel
                // or failure is left to whoever handles the event.
                val msg = MessageEvent()
                msg.what = msg.WHAT_RECEIVE_ALI_PAY
                msg.msg = orderNo
                EventBus.getDefault().post(msg)
            }
            else -> {

            }
        }
        // Returning true marks the message as handled, so the Handler does nothing more with it.
        true
    })

    /**
     * 获取支付宝请求参数
     */
    fun getPayParams(
        type: Int,
        typeId: Int,
        productId: Int,
        zlId: Int,
        month: String
    ) {
        (mContext as BaseActivity).showLoading()
        this.chargeMonth = month
        // Kept in a field because questOrderResult puts this value in its bundle instead of taking
        // it as a parameter.
        this.zlId = zlId
        val body = RequestBody()
        body.payChannel = ALIPAY_TYPE
        body.type = type
        body.typeId = typeId
        body.zlId = zlId
        body.productId = productId
        val api = NetQuestUtils.instance.api
        val questBody = GsonUtils.getQuestBody(body)
        api.paySubscribe(questBody)
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<PayReceiveBean>() {
                override fun onSuccess(t: PayReceiveBean?) {
                    (mContext as BaseActivity).hideLoading()
                    if (t != null) {
                        // A missing order number becomes an empty string, which is what the
                        // EventBus message then carries.
                        orderNo = t.orderNo ?: ""
                        // payV2 blocks until the payment UI finishes, so it runs on a separate
                        // thread rather than inside this network callback.
                        val runnable = Runnable {
                            val aliPay = PayTask(mContext as BaseActivity)
                            val result = aliPay.payV2(t.result?.payParams.toString(), true)
                            val msg = Message()
                            msg.what = SDK_PAY_FLAG
                            msg.obj = result
                            // Hands the result Map back to mHandler's callback under SDK_PAY_FLAG.
                            mHandler.sendMessage(msg)
                        }
                        val payThread = Thread(runnable)
                        payThread.start()
                    } else {
                        ToastUtils.showShort(mContext, "服务器异常")
                    }
                }

                // Each failure path dismisses the loading view itself, just as onSuccess does.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    (mContext as BaseActivity).hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    (mContext as BaseActivity).hideLoading()
                }
            })
    }

    /**
     * 支付结果查询请求
     */
    fun questOrderResult(
        mOrderNo: String,
        mChargeMonth: String,
        zlName: String
    ) {
        (mContext as BaseActivity).showLoading()
        val api = NetQuestUtils.instance.api
        api.isPaySuccess(mOrderNo)
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<OrderResultBean>() {
                override fun onSuccess(t: OrderResultBean?) {
                    (mContext as BaseActivity).hideLoading()
                    // A null bean and a false or null paySuccess both end in the failure toast.
                    if (t?.paySuccess == true) {
                        val bundle = Bundle()
                        bundle.putString("chargeMonth", mChargeMonth)
                        // Uses the zlId stored by the last getPayParams call on this instance, so
                        // that call must come first or the value is 0.
                        bundle.putInt("zlId", zlId)
                        bundle.putString("thisTimePoints", t?.thisTimePoints.toString())
                        bundle.putString("zlName", zlName)
                        OrderResultActivity.start(
                            mContext,
                            bundle
                        )
                    } else {
                        ToastUtils.showShort(mContext, "支付失败")
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    (mContext as BaseActivity).hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    (mContext as BaseActivity).hideLoading()
                }
            })
    }

    companion object {
        private var aliPayHelper: AliPayHelper? = null
        val ALIPAY_TYPE = "ALIPAY_MOBILE"
        /**
         * Lazy singleton: the first context passed is kept, and the context argument of every
         * later call is ignored.
         */
        fun getInstance(context: Context) = aliPayHelper ?: AliPayHelper(context).also { aliPayHelper = it }
    }
}
