/*
 * Bridges OkHttp's Callback to HttpExeAsyncCallBack. It appends the outcome to the log trace
 * started by OKHttpExecutor.exeAsync, writes the trace to the debug log, then forwards the body
 * text or the exception to the listener if there is one.
 */
package com.jalnovia.sec.common.http.okhttp;

import android.util.Log;

import com.jalnovia.sec.common.http.exe.HttpExeAsyncCallBack;
import com.jalnovia.sec.common.util.BaseLocalConfig;
import com.jalnovia.sec.common.util.ExceptionToString;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OKHttpStringRespCallBack implements Callback {

    private HttpExeAsyncCallBack callBack;

    private StringBuilder logBuilder;

    public OKHttpStringRespCallBack(StringBuilder logBuilder, HttpExeAsyncCallBack httpExeAsyncCallBack) {
        this.callBack = httpExeAsyncCallBack;
        this.logBuilder = logBuilder;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        logBuilder.append("响应结果:").append(BaseLocalConfig.CR).append(ExceptionToString.converToStr(e)).append(BaseLocalConfig.CR);
        Log.d("OKHttpExecutor", logBuilder.toString());

        if( callBack != null ) {
            callBack.onFailure(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Every HTTP status arrives here, so error pages reach the listener as normal bodies; if
        // reading the body throws, the IOException leaves onResponse and the listener is not
        // called.
        String respText = response.body().string();
        logBuilder.append("响应结果:").append(BaseLocalConfig.CR).append(respText).append(BaseLocalConfig.CR);
        Log.d("OKHttpExecutor", logBuilder.toString());

        if( callBack != null ){
            callBack.onResponse(respText);
        }
    }
}
