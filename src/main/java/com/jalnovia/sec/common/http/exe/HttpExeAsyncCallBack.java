/*
 * Receives the outcome of an asynchronous request: the response text or the failure.
 */
package com.jalnovia.sec.common.http.exe;

public interface HttpExeAsyncCallBack {
    void onResponse(String body);

    void onFailure(Exception e);
}
