/*
 * Holds the app's shared Retrofit instance, built with Gson conversion, the RxJava2 call adapter
 * and the client from RetrofitUtils. It also supplies handleResult, which unwraps the server's
 * Response envelope. newInstance must run before createApi, because retrofit lives in the
 * companion and the public no-arg constructor leaves it unset. handleResult emits the data on
 * success, nothing when data is null, and a CommonsException otherwise. It subscribes on io and
 * observes on the main thread.
 */
package com.ixvalin.gubang.net

import android.app.Application
import com.ixvalin.comlibrary.request.Response
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.request.common.RetrofitUtils
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RxRequest {

    constructor() {}

    /**
     * Writes the shared companion retrofit, so every RxRequest, including ones from the no-arg
     * constructor, uses it.
     */
    private constructor(hostUrl: String, httpClient: RetrofitUtils) {
        retrofit = Retrofit.Builder()
                .baseUrl(hostUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> createApi(cls: Class<*>): T {
        // The cast is unchecked, so a T that does not match cls fails with ClassCastException
        // where the result is used.
        return retrofit!!.create(cls) as T
    }

    companion object {

        var mApplication: Application? = null
        private var retrofit: Retrofit? = null
        @Volatile
        private var instance: RxRequest? = null

        /**
         * Once instance exists, later hostUrl, httpClient and application arguments are ignored.
         * mApplication is only set on a call that finds instance null.
         */
        fun newInstance(hostUrl: String, httpClient: RetrofitUtils, application: Application): RxRequest {
            if (instance == null) {
                synchronized(this) {
                    mApplication = application
                    if (instance == null) {
                        instance = RxRequest(hostUrl, httpClient)
                    }
                }
            }
            return instance!!
        }

        fun <T> handleResult(): ObservableTransformer<Response<T>, T> {
            return ObservableTransformer { tObservable ->
                tObservable
                        .flatMap { tResponse ->
                            if (tResponse.isSuccess()) {
                                // The toast is posted through the main handler because this step
                                // runs before observeOn switches threads. It is skipped when the
                                // application or its handler is null.
                                if (tResponse.hasTimePoints()) {
                                    MyApplication.inStance?.mainHandler?.post {
                                        ToastUtils.showShort(mApplication, "评论成功，获取 ${tResponse.thisTimePoints}积分")
                                    }
                                }
                                // Null data gives an empty Observable, so the observer gets
                                // onComplete without onNext and onSuccess is not called.
                                createData(tResponse.data)
                            } else {
                                // The server's code and message reach Rx2CommonsSubscriber.onError
                                // as a CommonsException.
                                createError<T>(tResponse.code, tResponse.message)
                            }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }
        }

        private fun <T> createError(code: Int, msg: String): Observable<T> {
            return try {
                Observable.create<T> { emitter -> emitter.onError(CommonsException(code, msg)) }
            } catch (e: Exception) {
                // 9999 is the fallback code if building the error stream itself throws.
                Observable.error<T>(CommonsException(9999, "程序异常,请检查"))
            }

        }


        /**
         * Kept private; reached only through handleResult on success.
         */
        private fun <T> createData(data: T?): Observable<T> {
            try {
                return if (data != null) {
                    Observable.just(data)
                } else {
                    Observable.empty()
                }
            } catch (e: Exception) {
                return Observable.error(CommonsException(9999, "程序异常,请检查"))
            }

        }
    }

}
