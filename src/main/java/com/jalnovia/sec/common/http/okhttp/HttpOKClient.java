/*
 * Implements HttpClientBase on one OkHttpClient shared through HttpOKClientManager. Each public
 * request method first drops null-valued parameters from the caller's map, which changes that map
 * in place, and then builds a Request. For GET the parameters go into the query string, and for
 * POST, PUT and PATCH they become a form-encoded body; a charset header and the caller's headers
 * are added either way. The string request retries up to three times, the stream request runs once
 * and returns the open body stream, and the async request enqueues the call with the caller's
 * callback.
 */
package com.jalnovia.sec.common.http.okhttp;

import android.util.Log;

import com.jalnovia.sec.common.http.HttpClientBase;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpOKClient extends HttpClientBase {

    private OkHttpClient getOkHttpClient() {
        return HttpOKClientManager.getOkHttpClient();
    }

    private static void print(Exception e) {
        Log.e("HttpOKClient", e.getMessage(), e);
    }

    /**
     * Only GET with a non-empty map gets a query string, for example "?a=1&" from {a=1}; for every
     * other method the URL is returned unchanged.
     */
    private StringBuilder addParamsToGetUrl(String queryUrl, int requestMethod, Map<String, String> requestParams) {
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append(queryUrl);
        // request method 0 carries its parameters in the query string
        if (requestMethod == Method.GET && requestParams != null && requestParams.size() > 0) {
            urlBuffer.append("?");
            urlBuffer.append(getParameterString(requestParams, Encoding));
        }
        return urlBuffer;
    }

    /**
     * The charset header is always added before the caller's headers, and OkHttp's addHeader
     * appends rather than replaces, so a caller-supplied charset is sent as a second value.
     */
    private void addHeader(Request.Builder templete, Map<String, String> requestParams) {
        templete.addHeader("charset", Encoding);
        if (requestParams != null && requestParams.size() > 0) {
            for (String key : requestParams.keySet()) {
                templete.addHeader(key, requestParams.get(key));
            }
        }
    }

    /**
     * Only PATCH, PUT and POST get a body; any other code, GET included, attaches none and leaves
     * the builder on OkHttp's default method, GET.
     */
    private void addBody(Request.Builder templete, int requestMethod, Map<String, String> requestParams) {
        switch (requestMethod) {
            case Method.PATCH: {
                FormBody.Builder formBuilder = buildBodyParams(requestParams);
                templete.patch(formBuilder.build());
                break;
            }
            case Method.PUT: {
                FormBody.Builder formBuilder = buildBodyParams(requestParams);
                templete.put(formBuilder.build());
                break;
            }
            case Method.POST: {
                FormBody.Builder formBuilder = buildBodyParams(requestParams);
                templete.post(formBuilder.build());
                break;
            }
        }
    }

    /**
     * A null or empty map yields an empty form body, so POST, PUT and PATCH still send a body with
     * no fields.
     */
    private FormBody.Builder buildBodyParams(Map<String, String> requestParams) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (requestParams != null && requestParams.size() > 0) {
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return formBuilder;
    }

    /**
     * Encodes each key and value with URLEncoder in the given charset; a null or empty map gives
     * an empty string, and an encoding failure is logged and gives null.
     */
    private String getParameterString(Map<String, String> requestParams, String encoding) {
        if (requestParams != null && requestParams.size() > 0) {
            StringBuilder ret = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    ret.append(URLEncoder.encode(entry.getKey(), encoding));
                    ret.append('=');
                    ret.append(URLEncoder.encode(entry.getValue(), encoding));
                    ret.append('&');
                }
            } catch (Exception e) {
                print(e);
                return null;
            }
            return ret.toString();
        } else
            return "";
    }

    /**
     * A missing header makes header() return null, and parseInt then throws, so a missing or
     * non-numeric Content-Length is logged and reported as -1.
     */
    private static int getContentLengthFromResp(Response resp) {
        String cl = "";
        try {
            cl = resp.header("Content-Length");
            return Integer.parseInt(cl);
        } catch (Exception e) {
            print(e);
            return -1;
        }
    }

    /**
     * Each attempt builds a fresh Request from the same builder, and only an exception counts as a
     * failed attempt. Timeouts (InterruptedIOException, which covers SocketTimeoutException) are
     * logged as warnings and others through print. The first response returned is kept whatever
     * its HTTP status, and after three failed attempts the method returns null.
     */
    private Response proformRetryRequest(Request.Builder requestBuilder) {
        final int retryTimes = 3;

        for (int i = 0; i < retryTimes; i++) {
            try {
                OkHttpClient okHttpClient = getOkHttpClient();
                return okHttpClient.newCall(requestBuilder.build()).execute();
            } catch (Exception e) {
                if (e instanceof InterruptedIOException) {
                    Log.w("Retry", "InterruptedIOException retry at " + i);
                } else {
                    print(e);
                }
            }
        }
        return null;
    }

    /**
     * Keys are collected first and removed afterwards, because removing while iterating keySet
     * would throw ConcurrentModificationException; an unmodifiable map holding a null value would
     * throw here.
     */
    private void removeNullValueIfExist(Map<String, String> requestParams) {
        if (requestParams != null) {
            List<String> needRemove = new ArrayList<>();
            for (String key : requestParams.keySet()) {
                String value = requestParams.get(key);
                if (value == null) {
                    needRemove.add(key);
                }
            }
            for (String key : needRemove) {
                requestParams.remove(key);
            }
        }
    }

    @Override
    public void performStringAsyncRequest(String queryUrl, int requestMethod, Map<String, String> requestHeaders, Map<String, String> requestParams, Callback callback) {
        removeNullValueIfExist(requestParams);
        StringBuilder urlBuffer = addParamsToGetUrl(queryUrl, requestMethod, requestParams);
        try {
            OkHttpClient okHttpClient = getOkHttpClient();
            Request.Builder requestBuilder = new Request.Builder().url(urlBuffer.toString());
            addHeader(requestBuilder, requestHeaders);
            addBody(requestBuilder, requestMethod, requestParams);
            Call call = okHttpClient.newCall(requestBuilder.build());
            // The callback runs on OkHttp's dispatcher thread; if building the request fails, its
            // onFailure runs here, with no call.
            call.enqueue(callback);
        } catch (Exception e) {
            print(e);
            // onFailure receives a null Call here, so the callback must not rely on it.
            callback.onFailure(null, new IOException(e));
        }
    }

    @Override
    public String performStringRequest(String queryUrl, int requestMethod, Map<String, String> requestHeaders, Map<String, String> requestParams) {
        removeNullValueIfExist(requestParams);
        StringBuilder urlBuffer = addParamsToGetUrl(queryUrl, requestMethod, requestParams);
        try {
            Request.Builder requestBuilder = new Request.Builder().url(urlBuffer.toString());
            addHeader(requestBuilder, requestHeaders);
            addBody(requestBuilder, requestMethod, requestParams);
            // When all three attempts threw, resp is null, so reading its body throws and the
            // catch returns an empty string; string() reads the whole body and closes it.
            Response resp = proformRetryRequest(requestBuilder);
            return resp.body().string();
        } catch (Exception e) {
            print(e);
            return "";
        }
    }


    @Override
    public StreamEntity performStreamRequest(String queryUrl, int requestMethod, Map<String, String> requestHeaders, Map<String, String> requestParams) {
        removeNullValueIfExist(requestParams);

        StringBuilder urlBuffer = addParamsToGetUrl(queryUrl, requestMethod, requestParams);
        try {
            OkHttpClient okHttpClient = getOkHttpClient();
            Request.Builder requestBuilder = new Request.Builder().url(urlBuffer.toString());
            addHeader(requestBuilder, requestHeaders);
            addBody(requestBuilder, requestMethod, requestParams);

            Call call = okHttpClient.newCall(requestBuilder.build());
            // Runs once with no retry, and the response body stays open, so the caller owns the
            // returned stream and must close it.
            Response respns = call.execute();
            if (respns != null) {
                StreamEntity streamEntity = new StreamEntity();
                streamEntity.inputStream = respns.body().byteStream();
                streamEntity.contentLength = getContentLengthFromResp(respns);
                return streamEntity;
            } else
                return null;
        } catch (Exception e) {
            print(e);
        }

        return null;
    }
}
