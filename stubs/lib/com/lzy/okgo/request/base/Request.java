// Stands in for OkGo's com.lzy.okgo.request.base.Request: the request handed to the callback's start method.
package com.lzy.okgo.request.base;

public abstract class Request<T, R extends Request> {
    public final String url;

    protected Request(String url) {
        this.url = url;
    }
}
