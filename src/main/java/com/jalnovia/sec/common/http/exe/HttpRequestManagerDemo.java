package com.jalnovia.sec.common.http.exe;

import com.jalnovia.sec.common.http.HttpClientBase;

/**
 * Example GET executors (request method 0, no headers or parameters) against public endpoints.
 */
public class HttpRequestManagerDemo {

    public static HttpExecutor getFromBaidu() {
        HttpExecutor executor = new DefaultHttpExecutor("http://www.baidu.com", HttpClientBase.Method.GET, null, null);
        return executor;
    }

    public static HttpExecutor getFromJinshan() {
        HttpExecutor executor = new DefaultHttpExecutor("http://open.iciba.com/dsapi/", HttpClientBase.Method.GET, null, null);
        return executor;
    }
}
