/*
 * Configures an OkHttp builder for HTTPS with an X509TrustManager whose check methods return
 * without throwing and a hostname verifier that returns true for every host. It then returns the
 * same builder for chaining.
 */
package com.ixvalin.comlibrary.request.common;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * https: 信任所有证书
 */
public class SSLExceptionUtils {

    public static OkHttpClient.Builder onHttps(OkHttpClient.Builder builder) {
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // If building the TLS context throws, the stack trace is printed and the builder comes
        // back with neither the socket factory nor the verifier set, because both are applied only
        // after init succeeds.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // The same trustManager instance is passed alongside its socket factory, since this
            // OkHttp overload takes both.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }
}
