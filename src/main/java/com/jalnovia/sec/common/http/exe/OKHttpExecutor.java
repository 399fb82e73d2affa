/*
 * Adapts HttpOKClient to the HttpExecutor contract. The constructors store URL, method code,
 * headers and parameters. exe runs the request on the calling thread and returns the body text,
 * while exeAsync hands it to OkHttp with an OKHttpStringRespCallBack that logs and forwards the
 * result. Both paths build a log trace in a StringBuilder: exe logs it when it finishes, and
 * exeAsync passes it to the callback to complete once the response arrives.
 */
package com.jalnovia.sec.common.http.exe;

import android.content.Context;
import android.util.Log;

import com.jalnovia.sec.common.http.okhttp.HttpOKClient;
import com.jalnovia.sec.common.http.okhttp.OKHttpStringRespCallBack;
import com.jalnovia.sec.common.util.BaseLocalConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OKHttpExecutor implements HttpExecutor {

    public String url;
    /**
     * Held weakly so the executor does not keep an Android Context alive; it stays null when the
     * constructor without a Context is used.
     */
    private WeakReference<Context> weakContext;
    private int requestMethod;
    private Map<String, String> header;
    private Map<String, String> body;

    public OKHttpExecutor(Context context, String urlPrefix, int requestMethod, Map<String, String> header, Map<String, String> body) {
        this.url = urlPrefix;
        this.requestMethod = requestMethod;
        this.header = header;
        if (header == null) {
            header = new HashMap<>();
        }
        // A null body becomes an empty map, so exeAsync can call body.toString() and HttpOKClient
        // always receives a non-null parameter map.
        this.body = body;
        if (body == null) {
            this.body = new HashMap<>();
        }
        weakContext = new WeakReference<>(context);
    }

    public OKHttpExecutor(String urlPrefix, int requestMethod, Map<String, String> header, Map<String, String> body) {
        this.url = urlPrefix;
        this.requestMethod = requestMethod;
        this.header = header;
        if (header == null) {
            header = new HashMap<>();
        }
        this.body = body;
        if (body == null) {
            this.body = new HashMap<>();
        }
    }

    @Override
    public String exe() {
        StringBuilder sb = new StringBuilder(127);
        try {
            long start = System.currentTimeMillis();
            sb.append("OKHttpExecutor").append(BaseLocalConfig.CR);
            sb.append("同步请求接口:").append(url).append(BaseLocalConfig.CR);
            sb.append("请求参数:").append(body == null ? "" : body.toString()).append(BaseLocalConfig.CR);
            String body = null;
            if (weakContext == null || weakContext.get() == null) {
                body = new HttpOKClient().performStringRequest(url, requestMethod, header, this.body);
            } else {
                HttpOKClient httpOKClient = new HttpOKClient();
                body = httpOKClient.performStringRequest(url, requestMethod, header, this.body);
            }
            long end = System.currentTimeMillis();
            sb.append("响应耗时:").append(end - start).append("ms").append(BaseLocalConfig.CR);
            sb.append("响应结果:").append(body).append(BaseLocalConfig.CR);
            return body;
        } catch (Exception e) {
            // A failure returns an empty string rather than throwing, and the finally block logs
            // the trace in both cases.
            sb.append(" 发生异常:").append(e.getMessage());
            Log.e("e", sb.toString(), e);
            return "";
        } finally {
            Log.d("DefaultHttpExecutor", sb.toString());
        }
    }

    @Override
    public void exeAsync() {
        // A null listener means the result is only logged; OKHttpStringRespCallBack checks for
        // null before forwarding.
        exeAsync(null);
    }

    @Override
    public void exeAsync(HttpExeAsyncCallBack cb) {
        StringBuilder logBuilder = new StringBuilder(127).append("OKHttpExecutor").append(BaseLocalConfig.CR);
        logBuilder.append("异步请求接口:").append(url).append(BaseLocalConfig.CR);
        logBuilder.append("请求参数:").append(body.toString()).append(BaseLocalConfig.CR);

        OKHttpStringRespCallBack callBack = new OKHttpStringRespCallBack(logBuilder, cb);

        new HttpOKClient().performStringAsyncRequest(url, requestMethod, header, this.body, callBack);
    }
}
