/*
 * Before each request, reads the cookie strings that SaveCookiesInterceptor stored under the
 * shared preferences name and key, and adds each one as its own Cookie header on a copy of the
 * request.
 */
package com.ixvalin.comlibrary.request.cookies;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把保存的 cookie 加到请求头
 */
public class AddCookiesInterceptor implements Interceptor {
    private Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The preferences are read on every request, so cookies saved from an earlier response
        // apply at once; with nothing stored, the empty default adds no header.
        Set<String> cookies = context.getSharedPreferences(SaveCookiesInterceptor.SP_COOKIES, Context.MODE_PRIVATE)
                .getStringSet(SaveCookiesInterceptor.KEY_COOKIES, new HashSet<String>());
        for (String cookie : cookies) {
            builder.addHeader("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
