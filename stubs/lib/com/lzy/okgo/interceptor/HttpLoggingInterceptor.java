// Stands in for OkGo's com.lzy.okgo.interceptor.HttpLoggingInterceptor: logs each request and answer through java.util.logging.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {NONE, BODY}

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder log = new StringBuilder("--> " + request.method() + " " + request.url());
        log.append('\n').append(request.headers());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            log.append(buffer.readUtf8());
        }
        logger.log(colorLevel, log.toString());
        Response response = chain.proceed(request);
        log = new StringBuilder("<-- " + response.code() + " " + response.request().url());
        log.append('\n').append(response.headers());
        log.append(response.peekBody(1 << 20).string());
        logger.log(colorLevel, log.toString());
        return response;
    }
}
