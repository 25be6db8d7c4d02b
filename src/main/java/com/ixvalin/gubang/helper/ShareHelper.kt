/*
 * Fetches the share card for a column id in the background and handles the reply on the main
 * thread through the app's common subscriber.
 */
package com.ixvalin.gubang.helper

import android.content.Context

import com.ixvalin.comlibrary.request.Response
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareHelper {
    companion object {

        //获取分享信息
        fun getShareCard(context: Context, id: Int) {
            val mApiService = NetQuestUtils.getInstance().api
            val myObservable = mApiService.shareZLCard(id)
            // The IO scheduler keeps the network call off the UI thread, and observeOn delivers
            // onSuccess back on the main thread.
            myObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Rx2CommonsSubscriber<Response<Any>>() {
                        override fun onSuccess(response: Response<Any>?) {
                            response?.cardUrl
                        }
                    })
        }

    }

}
