/*
 * Routes a subscription action after a login check, and sets layouts on home list items. goToOrder
 * sends users without a stored session id to sign-in. Otherwise, type 1 opens the paid order
 * screen for the column id. Type 2 fires a free-subscription request, and its success is broadcast
 * as two EventBus messages. setMainFirstType stands apart from this: it maps each item's server
 * type string to a layout constant for a multi-type list.
 */
package com.ixvalin.gubang.helper

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class OrderGotoHelper {
    companion object {
        fun goToOrder(activity: Activity, type: Int, zlId: Int) {
            // An empty or missing session id means nobody is logged in, and the return stops any
            // order from starting.
            if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                SignInActivity.start(activity, Bundle())
                return
            }
            // Types other than 1 and 2 fall into the empty else branch and do nothing.
            when (type) {
                1 -> RechargeZlOrderActivity.start(activity, zlId)
                2 -> {
                    //发送免费订单
                    questFreeOrder(activity, zlId)
                }
                else -> {
                }
            }
        }

        private fun questFreeOrder(activity: Activity, id: Int) {
            val mApiService = NetQuestUtils.getInstance().api
            mApiService.subscribeForFree(id).compose(RxRequest.handleResult())
                    .subscribe(object : Rx2CommonsSubscriber<Any>() {
                        override fun onSuccess(t: Any?) {
                            ToastUtils.showShort(activity, "免费订阅成功")

                            // Two separate events go out with the same text, one tagged
                            // WHAT_SPECIAL_ORDER and one WHAT_ORDER_SUCCESS, so a subscriber
                            // waiting for either code is told.
                            var eventMsg = MessageEvent()
                            eventMsg.what = eventMsg.WHAT_SPECIAL_ORDER
                            eventMsg.msg = "订阅成功"
                            EventBus.getDefault().post(eventMsg)

                            var eventMsg1 = MessageEvent()
                            eventMsg1.what = eventMsg1.WHAT_ORDER_SUCCESS
                            eventMsg1.msg = "订阅成功"
                            EventBus.getDefault().post(eventMsg1)
                        }

                        override fun onFailure(errorCode: Int, errorMsg: String) {
                            super.onFailure(errorCode, errorMsg)

                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)

                        }
                    })
        }

        /**
         * 根据类型设置列表项的布局样式
         */
        fun setMainFirstType(mList: ArrayList<MainNewBean>): ArrayList<MainNewBean> {
            // The list is changed in place and the same instance is returned. For example, "zlQa"
            // becomes TYPE_QUESTION, while an item whose type matches none of the three strings
            // keeps its previous typeLayout.
            val size = mList.size
            for (i in 0 until size) {
                when (mList.get(i).type) {
                    "zlArticle" -> mList.get(i).typeLayout = MainNewBean.TYPE_NEWS
                    "zlTrend" -> mList.get(i).typeLayout = MainNewBean.TYPE_FAST_READ
                    "zlQa" -> mList.get(i).typeLayout = MainNewBean.TYPE_QUESTION
                }
            }
            return mList
        }

    }
}
