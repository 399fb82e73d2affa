/*
 * Posts a prepared string body to a URL through HttpURLStreamClient and returns the response text
 * on the calling thread; only exe is supported, and both asynchronous entry points throw a
 * RuntimeException.
 */
package com.jalnovia.sec.common.http.exe;

import com.jalnovia.sec.common.http.HttpURLStreamClient;
import com.jalnovia.sec.common.log.CLog;

public class HttpJsonExecutor implements HttpExecutor {

    public static final String TAG = "HttpJsonExecutor";

    public String url;
    private String content;

    public HttpJsonExecutor(String url, String content) {
        this.url = url;
        this.content = content;
    }

    /**
     * 执行请求
     */
    @Override
    public String exe() {
        // The trace stays empty unless an exception occurs, so on success the finally block logs
        // an empty message.
        StringBuilder sb = new StringBuilder(127);
        try {
            long start = System.currentTimeMillis();
            HttpURLStreamClient httpURLStreamClient = new HttpURLStreamClient();
            String body = httpURLStreamClient.performStringRequest(url, content);
            long end = System.currentTimeMillis();
            return body;
        } catch (Exception e) {
            sb.append(" 发生异常:").append(e.getMessage());
            CLog.e(TAG, sb.toString(), e);
            // Any failure becomes an empty string instead of an exception, so callers must treat
            // an empty body as a failed request.
            return "";
        } finally {
            CLog.d(TAG, sb.toString());
        }
    }

    @Override
    public void exeAsync() {
        throw new RuntimeException("不支持的请求格式");
    }

    @Override
    public void exeAsync(HttpExeAsyncCallBack cb) {
        throw new RuntimeException("不支持的请求格式");
    }
}
