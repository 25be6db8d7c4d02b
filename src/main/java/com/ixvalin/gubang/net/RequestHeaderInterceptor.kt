/*
 * Copies each outgoing request, adds authorization, channel, app version and Android version
 * headers, and passes the copy down the chain.
 */
package com.ixvalin.gubang.net

import com.ixvalin.comlibrary.utils.ApkUtils
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.utils.SpUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * @category 拦截器- 请求拦截
 * 往请求报文头部中添加信息
 */
class RequestHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // addHeader appends, so a same-named header already on the request stays. header() for
        // Connection replaces any existing value. Method and body are copied over unchanged.
        val request: Request = original.newBuilder()
                // Request customization: add request headers
                // 添加token
                .addHeader(ConstantsConfig.HEAD_AUTHORIZATION, "Bearer " + SpUtils.getSessionId())
                // 渠道号
                .addHeader(ConstantsConfig.HEAD_CHANNEL, ConstantsConfig.VALUE_CHANNEL)

                // 添加app version
                .addHeader(ConstantsConfig.HEAD_APP_VERSION, ApkUtils.getVersionName(MyApplication.inStance))
                // 添加手机 android 版本号
                .addHeader(ConstantsConfig.HEAD_SYSTEM_VERSION, ApkUtils.getSystemVersion())

                .header(ConstantsConfig.HEAD_CONNECTION, "Keep-Alive")
                .method(original.method(), original.body())
                .build()

        // Whatever the rest of the chain returns is passed back as is.
        return chain.proceed(request)
    }
}
