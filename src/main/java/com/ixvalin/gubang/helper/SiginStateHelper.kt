/*
 * Keeps login-related state in sync. getEvaluationState loads the profile and stores in SpUtils
 * whether the user has been rated. setJpushTag acts only for a logged-in user: it resumes stopped
 * JPush delivery and, when SpUtils reports no tag yet, tags the device with the stored phone
 * number.
 */
package com.ixvalin.gubang.helper

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface

import com.ixvalin.gubang.bean.mine.MineBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import java.util.LinkedHashSet

class SiginStateHelper {
    companion object {
        /**
         * 获取是否评测
         */
        fun getEvaluationState() {
            val mApiService = NetQuestUtils.getInstance().api
            mApiService.mineIndex().compose(RxRequest.handleResult())
                    .subscribe(object : Rx2CommonsSubscriber<MineBean>() {
                        override fun onSuccess(t: MineBean?) {
                            var tqStatus = t?.tqStatus
                            // Any status other than the unrated label stores true. A null response
                            // or null tqStatus also stores true, since null is not equal to that
                            // string.
                            SpUtils.setHasEvaluation(tqStatus != "未评级")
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
         * 设置极光推送的电话标签
         */
        fun setJpushTag(applicationContext: Context, activty: Activity) {
            // No session id means no user, so push state is left untouched.
            if (!TextUtils.isEmpty(SpUtils.getSessionId())) {
                if (JPushInterface.isPushStopped(applicationContext)) {
                    JPushInterface.resumePush(applicationContext)
                }
                if (SpUtils.getHasJPushTag() == false) {
                    var tagSet = LinkedHashSet<String>()
                    tagSet.add(SpUtils.getPhone()) //打tag电话
                    // The stored user id is passed as the JPush sequence number, which comes back
                    // in the tag operation callback.
                    JPushInterface.addTags(activty, SpUtils.getUserId(), tagSet)
                }
            }
        }
    }
}
