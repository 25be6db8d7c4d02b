/*
 * After each response, stores all of its Set-Cookie header values in shared preferences for
 * AddCookiesInterceptor to send.
 */
package com.ixvalin.comlibrary.request.cookies;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 保存响应里的 Set-Cookie
 */
public class SaveCookiesInterceptor implements Interceptor {
    /**
     * These constants are package-private so AddCookiesInterceptor reads the same preferences file
     * and key.
     */
    static final String SP_COOKIES = "cookies";
    static final String KEY_COOKIES = "cookies";
    private Context context;

    public SaveCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // A response with Set-Cookie headers replaces the whole stored set rather than merging
        // into it, and a response without one leaves the set untouched. Duplicate values collapse
        // in the HashSet, and apply writes in the background.
        if (!response.headers("Set-Cookie").isEmpty()) {
            context.getSharedPreferences(SP_COOKIES, Context.MODE_PRIVATE).edit()
                    .putStringSet(KEY_COOKIES, new HashSet<>(response.headers("Set-Cookie"))).apply();
        }
        return response;
    }
}
