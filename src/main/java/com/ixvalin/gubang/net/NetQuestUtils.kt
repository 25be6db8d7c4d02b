/*
 * Builds the one Api client the app uses. The companion lazily creates a single NetQuestUtils, and
 * its init block configures RetrofitUtils with body logging, a timeout of 30 and the response and
 * request header interceptors. It then passes that to RxRequest to build the Api proxy. Both
 * instance and getInstance return that object, and api never changes after construction.
 */
package com.ixvalin.gubang.net

import com.ixvalin.comlibrary.request.common.RetrofitUtils
import com.ixvalin.gubang.base.MyApplication
import okhttp3.logging.HttpLoggingInterceptor

class NetQuestUtils private constructor() {

    companion object {
        /**
         * Volatile lets a thread that skips the lock see a fully built instance.
         */
        @Volatile
        private var mInstance: NetQuestUtils? = null

        val instance: NetQuestUtils
            @JvmName("instance") get() = getInstance()

        fun getInstance(): NetQuestUtils {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        mInstance = NetQuestUtils()

                    }
                }
            }
            return mInstance!!
        }
    }

    @get:JvmName("api")
    val api: Api

    fun getApi(): Api = api

    init {
        val utils = RetrofitUtils.getInstance(MyApplication.inStance?.applicationContext)
                //添加Log拦截器，level可根据情况传入
                .addHttpLog(HttpLoggingInterceptor.Level.BODY)
                //根据需求添加超时时间
                .addTimeOut(30)
                //如果添加全局请求头与响应头直接添加进来，责可忽略此处
                .addInterceptor(ResponseHeaderInterceptor())
                .addInterceptor(RequestHeaderInterceptor())
        // MyApplication.inStance!! throws if the application object is not yet set.
        api = RxRequest.newInstance("https://admin.service.example/", utils, MyApplication.inStance!!)
                .createApi(Api::class.java)
    }
}
