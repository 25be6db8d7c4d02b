/*
 * Base observer for request streams. Subclasses implement onSuccess. Any error, whether from the
 * stream or thrown by onSuccess, is mapped to a code and message. It then either starts the app's
 * login flow or goes to onFailure, which shows a toast unless a subclass overrides it.
 */
package com.ixvalin.gubang.net

import android.widget.Toast
import com.ixvalin.comlibrary.base.LibConstant
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.utils.ToastUtils
import com.google.gson.JsonSyntaxException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.HttpException

abstract class Rx2CommonsSubscriber<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {
        try {
            onSuccess(t)
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e)
        }

    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        val errorMsg: String
        val errorCode: Int
        // Non-success responses from RxRequest.handleResult arrive here carrying the server's code
        // and message.
        if (e is CommonsException) {
            errorMsg = e.msg
            errorCode = e.code
            // These two codes go straight to onFailure and skip the forced-login check below.
            if (errorCode == 404 || errorCode == 444) {
                onFailure(errorCode, errorMsg)
                return
            }
        } else if (e is SocketTimeoutException) {
            // Negative codes mark local failures. Branches are checked in order, so an exception
            // matching several types takes the first one listed.
            errorCode = -2
            errorMsg = "服务器连超时,请稍后再试"
        } else if (e is ConnectException) {
            errorCode = -3
            errorMsg = "服务器连接失败"
        } else if (e is JsonSyntaxException) {
            errorCode = -7
            // stackTrace[0] appends only the top frame.
            errorMsg = "返回数据解析异常 " + e.stackTrace[0]
        } else if (e is RuntimeException) {
            errorCode = -4
            errorMsg = "程序发生错误，请联系开发人员" + e.stackTrace[0]
        } else if (e is HttpException) {
            errorCode = -5
            errorMsg = "" + e.message()
        } else {
            errorCode = -6
            errorMsg = "其他异常" + e.stackTrace[0]
        }

        // 特殊错误码只要特殊处理不要到onFailure()
        if (errorCode == LibConstant.FORCE_LOGIIN) {
            MyApplication.inStance?.needLogin()
        } else
            onFailure(errorCode, errorMsg)
    }

    override fun onComplete() {

    }

    protected abstract fun onSuccess(t: T?)

    fun outher(t: T) {

    }

    open fun onFailure(errorCode: Int, errorMsg: String) {
        ToastUtils.show(MyApplication.inStance, errorMsg, Toast.LENGTH_SHORT)
    }

    companion object {

        val TAG = "CommonsSubscriber"
    }
}
