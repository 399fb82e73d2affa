/*
 * Lazily creates one process-wide OkHttpClient with the connect, read and write timeouts from
 * HttpClientBase and with retry on connection failure. Every HttpOKClient request shares it, so
 * connection pools and dispatcher threads are reused.
 */
package com.jalnovia.sec.common.http.okhttp;

import com.jalnovia.sec.common.http.HttpClientBase;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpOKClientManager {

    private static OkHttpClient okHttpClient = null;

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (HttpOKClientManager.class) {
                // Checked again inside the lock so two threads that both passed the first check
                // build only one client.
                if (okHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(HttpClientBase.TIMEOUT, TimeUnit.MILLISECONDS);
                    builder.readTimeout(HttpClientBase.TIMEOUT_READ, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(HttpClientBase.TIMEOUT_WRITE, TimeUnit.MILLISECONDS);
                    builder.retryOnConnectionFailure(true);

                    okHttpClient = builder.build();
                }
            }
        }
        return okHttpClient;
    }
}
