/*
 * Lets the request through unchanged, reads the authorization header off the response and returns
 * the response as is.
 */
package com.ixvalin.gubang.net

import android.text.TextUtils
import com.ixvalin.gubang.config.ConstantsConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 拦截器- 响应拦截
 * 用来获取响应报文头部的信息
 */
class ResponseHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val response = chain.proceed(original)
        // header() gives null when absent, and isEmpty treats null and "" alike.
        val authorization = response.header(ConstantsConfig.HEAD_AUTHORIZATION)

        if (!TextUtils.isEmpty(authorization)) {
        }

        return response
    }
}
