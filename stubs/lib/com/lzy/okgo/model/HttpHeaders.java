// Stands in for OkGo's com.lzy.okgo.model.HttpHeaders: headers added to every request, and the User-Agent.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public static String userAgent;
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
