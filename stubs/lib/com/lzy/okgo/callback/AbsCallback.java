// Stands in for OkGo's com.lzy.okgo.callback.AbsCallback: start, convert, error, success.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** called before the request is sent */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** runs on the network thread */
    public abstract T convertResponse(Response response) throws Throwable;

    /** on the main thread */
    public void onError(com.lzy.okgo.model.Response<T> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }

    /** on the main thread */
    public abstract void onSuccess(com.lzy.okgo.model.Response<T> response);
}
