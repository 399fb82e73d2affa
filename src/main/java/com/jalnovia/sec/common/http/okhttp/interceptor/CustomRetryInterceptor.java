package com.jalnovia.sec.common.http.okhttp.interceptor;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CustomRetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        int tryCount = 0;
        Response response = null;
        // At most three attempts. Only InterruptedIOException, which includes socket timeouts,
        // triggers a retry; any other IOException propagates at once, and so does the third
        // timeout.
        while (tryCount < 3) {
            try {
                // Each attempt sends a fresh copy of the original request.
                response = chain.proceed(chain.request().newBuilder().build());
                break;
            } catch (InterruptedIOException e) {
                Log.w("CustomRetryInterceptor", "InterruptedIOException retry at " + tryCount);
                tryCount++;
                if (tryCount >= 3) {
                    throw e;
                }
            }
        }
        return response;
    }
}
