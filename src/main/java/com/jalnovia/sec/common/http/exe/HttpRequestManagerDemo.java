/*
 * Supplies ready-made GET executors for two fixed public endpoints, with no headers and no
 * parameters.
 */
package com.jalnovia.sec.common.http.exe;

import com.jalnovia.sec.common.http.HttpClientBase;

public class HttpRequestManagerDemo {

    public static HttpExecutor getFromBaidu() {
        return new DefaultHttpExecutor("http://www.baidu.com", HttpClientBase.Method.GET, null, null);
    }

    public static HttpExecutor getFromJinshan() {
        return new DefaultHttpExecutor("http://open.iciba.com/dsapi/", HttpClientBase.Method.GET, null, null);
    }
}
