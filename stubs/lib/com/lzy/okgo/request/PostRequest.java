// Stands in for OkGo's com.lzy.okgo.request.PostRequest: a JSON POST over okhttp3, its answer delivered on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private String json = "";

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        callback.onStart(this);
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : okGo.commonParams.urlParamsMap.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build())
                .post(RequestBody.create(MediaType.get("application/json;charset=utf-8"), json));
        for (Map.Entry<String, String> e : okGo.commonHeaders.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (com.lzy.okgo.model.HttpHeaders.userAgent != null) {
            builder.header("User-Agent", com.lzy.okgo.model.HttpHeaders.userAgent);
        }
        enqueue(okGo.client.newCall(builder.build()), callback, okGo.retryCount);
    }

    /**
     * Unlike OkGo, which calls the callback's onFinish after onSuccess or onError, this stub never
     * calls onFinish.
     */
    private void enqueue(Call call, AbsCallback<T> callback, int retriesLeft) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (retriesLeft > 0) {
                    enqueue(c.clone(), callback, retriesLeft - 1);
                } else {
                    MAIN.post(() -> callback.onError(new com.lzy.okgo.model.Response<T>(null, -1, e)));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                int code = response.code();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + code + " " + response.message());
                    }
                    T body = callback.convertResponse(response);
                    MAIN.post(() -> callback.onSuccess(new com.lzy.okgo.model.Response<T>(body, code, null)));
                } catch (Throwable t) {
                    MAIN.post(() -> callback.onError(new com.lzy.okgo.model.Response<T>(null, code, t)));
                } finally {
                    response.close();
                }
            }
        });
    }
}
