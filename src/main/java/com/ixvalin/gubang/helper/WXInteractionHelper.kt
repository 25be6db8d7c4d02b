/*
 * Reports a share to the server so the user can earn points, choosing the endpoint by content
 * kind. The result is shown as a toast on the main thread through the application context. The
 * SHARE_* constants are the type codes callers pass in, and the request runs on the IO scheduler.
 */
package com.ixvalin.gubang.helper

import android.widget.Toast

import com.ixvalin.comlibrary.request.Response
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WXInteractionHelper {
    companion object {
        //分享类型 1.文章 2.问答 3.快读
        val SHARE_ARTICAL = 1
        val SHARE_QUESTION = 2
        val SHARE_FAST_READ = 3

        /**
         * 获取积分 分享增加
         */
        fun getShareInteraction(type: Int, id: Int) {
            // The article request is the default, so a type outside 1 to 3 still reports an
            // article share for the id.
            var myObservable: Observable<Response<Any>> = NetQuestUtils.getInstance().api.shareArticle(id)
            if (type == SHARE_ARTICAL) {
                myObservable = NetQuestUtils.getInstance().api.shareArticle(id)
            } else if (type == SHARE_QUESTION) {
                myObservable = NetQuestUtils.getInstance().api.shareQuestion(id)
            } else if (type == SHARE_FAST_READ) {
                myObservable = NetQuestUtils.getInstance().api.shareFastRead(id)
            }
            myObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Rx2CommonsSubscriber<Response<Any>>() {
                        override fun onSuccess(t: Response<Any>?) {
                            var interactionAmount = t?.thisTimePoints
                            // A null response or a null points count is treated as 0. For example,
                            // 5 points shows the "+5" line, while 0 or null shows only the plain
                            // success text.
                            if ((interactionAmount ?: 0) > 0) {
                                ToastUtils.show(MyApplication.conText, "分享成功" + "\n" + "+" + interactionAmount + "积分", Toast.LENGTH_SHORT)
                            } else {
                                ToastUtils.show(MyApplication.conText, "分享成功", Toast.LENGTH_SHORT)
                            }
                        }

                        // Nothing happens here on failure or error, and the base handlers are not
                        // called.
                        override fun onFailure(errorCode: Int, errorMsg: String) {

                        }

                        override fun onError(e: Throwable) {

                        }
                    })

        }
    }
}
