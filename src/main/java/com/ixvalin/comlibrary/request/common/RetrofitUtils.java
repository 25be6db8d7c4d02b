/*
 * Configures one shared OkHttp client builder through chained calls and then produces the client
 * from it. getInstance creates the object once and keeps the first Context passed. Each add method
 * mutates that same builder and returns this, so settings build up across every caller of the
 * instance. Calling an add method twice adds its interceptor twice. build passes the builder to
 * SSLExceptionUtils.onHttps as the last step, and OkHttp runs the added interceptors in the order
 * they were added.
 */
package com.ixvalin.comlibrary.request.common;

import android.content.Context;
import android.util.Log;

import com.ixvalin.comlibrary.request.cookies.AddCookiesInterceptor;
import com.ixvalin.comlibrary.request.cookies.SaveCookiesInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitUtils {
    private static final String TAG = "netLog";
    private static RetrofitUtils mOkHttpUtils;
    private Context mContext;
    private TimeUnit mTimeUnitSECONDS = TimeUnit.SECONDS;
    private static final int DEFAULT_TIMEOUT = 10;
    private OkHttpClient.Builder build;

    private RetrofitUtils(Context context) {
        build = new OkHttpClient.Builder();
        mContext = context;
    }

    /**
     * Lazy and unsynchronized; later calls ignore their context argument and return the object
     * created with the first one.
     */
    public static RetrofitUtils getInstance(Context context) {
        if (mOkHttpUtils == null) {
            mOkHttpUtils = new RetrofitUtils(context);
        }
        return mOkHttpUtils;
    }

    public  OkHttpClient build() {
        // onHttps receives the builder with every setting added so far, and a second build call
        // yields a client that carries all of them again.
        return SSLExceptionUtils.onHttps(build).build();
    }

    public RetrofitUtils addTimeOut(int timeOut) {
        // Zero or negative falls back to 10, e.g. addTimeOut(0) sets the connect, write and read
        // timeouts each to 10 seconds.
        if (timeOut <= 0) {
            timeOut = DEFAULT_TIMEOUT;
        }
        build.connectTimeout(timeOut, mTimeUnitSECONDS)
                .writeTimeout(timeOut, mTimeUnitSECONDS)
                .readTimeout(timeOut, mTimeUnitSECONDS);
        return this;
    }

    public RetrofitUtils addHttpLog(HttpLoggingInterceptor.Level level) {
        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            /**
             * 打印网络请求的消息
             */
            @Override
            public void log(String message) {
                Log.d("httpMsg", "message:" + message);
            }
        });
        mLoggingInterceptor.setLevel(level);
        build.addInterceptor(mLoggingInterceptor);
        return this;
    }

    /**
     * 是否需要使用cookies添加拦截器
     */
    public RetrofitUtils addCookiesInterceptor() {
        // Added in this order, so the cookie-adding interceptor runs before the cookie-saving one.
        build.addInterceptor(new AddCookiesInterceptor(mContext));//添加cookie
        build.addInterceptor(new SaveCookiesInterceptor(mContext));//保存cookie

        return this;
    }

    public RetrofitUtils addInterceptor(Interceptor interceptor) {
        build.addInterceptor(interceptor);
        return this;
    }
}
