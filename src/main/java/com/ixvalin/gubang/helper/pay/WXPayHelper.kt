/*
 * Requests payment parameters from the backend, hands them to the payment SDK client and later
 * asks the backend whether the order was paid. getPayParams stores the month and zlId, sends a
 * PayReq built from the returned JSON through wxApi, then posts the order number on EventBus.
 * questOrderResult checks that order and opens the result screen on success, reading zlId from the
 * field getPayParams set, so it should follow getPayParams on the same instance. Each request
 * shows loading first and hides it in every callback path.
 */
package com.ixvalin.gubang.helper.pay

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.gubang.activity.order.OrderResultActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.order.OrderResultBean
import com.ixvalin.gubang.bean.order.PayReceiveBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * mContext must be a BaseActivity, because both requests cast it to show and hide the loading
 * view.
 */
class WXPayHelper(var mContext: Context) {

    /**
     * Created once per instance with the configured app id; if it is null, sendReq below is
     * skipped without any message.
     */
    var wxApi: IWXAPI? = WXAPIFactory.createWXAPI(mContext, ConstantsConfig.WX_APP_ID)

    init {
        // Retry the registration once if the first attempt failed
        if (null == wxApi || !wxApi!!.registerApp(ConstantsConfig.WX_APP_ID)) {
            wxApi?.registerApp(ConstantsConfig.WX_APP_ID)
        }
    }

    var APPID = ""
    var RSA_PRIVATE = ""

    private val SDK_PAY_FLAG = 1

    /**
     * These fields are written by getPayParams; only zlId and orderNo are read again within this
     * class.
     */
    private var chargeMonth = ""
    private var orderNo = ""
    private var zlId = 0

    companion object {
        val WXPAY_TYPE = "WX_APP"
        val WX_NATIVE = "WX_NATIVE"
        private var wxPayHelper: WXPayHelper? = null
        /**
         * Returns the first instance ever created, so later callers get that instance and its
         * first context, and their own context is ignored.
         */
        fun getInstance(context: Context): WXPayHelper {
            return if (wxPayHelper == null) {
                WXPayHelper(context).also { wxPayHelper = it }
            } else wxPayHelper!!
        }
    }

    /**
     * The request always uses the app payment channel; type, typeId, productId and zlId are copied
     * into the body unchanged.
     */
    fun getPayParams(type: Int, typeId: Int, productId: Int, zlId: Int, month: String) {
        (mContext as BaseActivity).showLoading()
        chargeMonth = month
        this.zlId = zlId
        var payParams = RequestBody()
        payParams.payChannel = WXPAY_TYPE
        payParams.type = type
        payParams.typeId = typeId
        payParams.zlId = zlId
        payParams.productId = productId

        NetQuestUtils.instance.api.paySubscribe(GsonUtils.getQuestBody(payParams))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<PayReceiveBean>() {
                    override fun onSuccess(t: PayReceiveBean?) {
                        (mContext as BaseActivity).hideLoading()
                        try {
                            if (null != t) {
                                orderNo = t.orderNo ?: ""
                                // A null result or an empty payParams string falls to the error
                                // toast, so nothing is sent to the SDK.
                                if (!TextUtils.isEmpty(t.result?.payParams)) {
                                    // Any missing key, such as "prepayid", makes getString throw;
                                    // the catch below turns that into the same error toast.
                                    val json = JSONObject(t.result?.payParams)
                                    val req = PayReq()
                                    req.appId = json.getString("appid")
                                    req.partnerId = json.getString("partnerid")
                                    req.prepayId = json.getString("prepayid")
                                    req.nonceStr = json.getString("noncestr")
                                    req.timeStamp = json.getString("timestamp")
                                    req.packageValue = json.getString("package")
                                    req.sign = json.getString("sign")
                                    req.extData = "app data"

                                    wxApi?.sendReq(req)

                                    // Posted right after the request is handed to the SDK, before
                                    // any payment outcome is known, so listeners receive only the
                                    // order number to check later.
                                    val msg = MessageEvent()
                                    msg.what = msg.WHAT_RECEIVE_WX_PAY
                                    msg.msg = orderNo
                                    EventBus.getDefault().post(msg)
                                } else {
                                    ToastUtils.showShort(mContext, "服务器异常")
                                }
                            } else {
                                ToastUtils.showShort(mContext, "服务器异常")
                            }
                        } catch (e: Exception) {
                            ToastUtils.showShort(mContext, "服务器异常")
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        // The base class handles the error first, and then the loading view is
                        // hidden.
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
     * The month and name come from the caller rather than from the stored chargeMonth, while zlId
     * comes from the field set by the last getPayParams call.
     */
    fun questOrderResult(mOrderNo: String, mChargeMonth: String, zlName: String) {
        (mContext as BaseActivity).showLoading()
        NetQuestUtils.instance.api.isPaySuccess(mOrderNo)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<OrderResultBean>() {
                    override fun onSuccess(t: OrderResultBean?) {
                        (mContext as BaseActivity).hideLoading()
                        // A null response or a null or false paySuccess all count as failure.
                        if (t?.paySuccess == true) {
                            //支付成功
                            val bundle = Bundle()
                            bundle.putString("chargeMonth", mChargeMonth)
                            bundle.putInt("zlId", zlId)
                            // If thisTimePoints is null, toString on the nullable value stores the
                            // text "null".
                            bundle.putString("thisTimePoints", t?.thisTimePoints.toString())
                            bundle.putString("zlName", zlName)
                            OrderResultActivity.start(mContext, bundle)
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
}
