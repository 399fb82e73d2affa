// Stands in for OkGo's com.lzy.okgo.model.HttpParams: query parameters added to every request's URL.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
}
