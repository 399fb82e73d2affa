/*
 * Converts an HTTP response body into an OkBaseResponse for an OkGo callback. The body is parsed
 * as JSON and, when statusCode is 200, returnObj is URL-decoded, decrypted with SM4 in CBC mode
 * using secretKey, and parsed into the data field. The element type for data is read by reflection
 * from the subclass's type argument, so a subclass must be declared as
 * ResponseDecryptor<OkBaseResponse<X>> with a concrete X. tag only labels the logged response, and
 * decryptedData keeps the last decrypted JSON.
 */
package app.network.auth;

import android.text.TextUtils;
import android.util.Log;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;

import com.jalnovia.sec.common.encrypt.sm4.SM4Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 响应数据解密适配器
 * 根据返回的响应数据解密
 */
public abstract class ResponseDecryptor<T> extends AbsCallback<T> {
    public String decryptedData;
    public String secretKey;
    public String tag;

    /**
     *
     * @param secretKey 响应数据解密key
     */
    public ResponseDecryptor(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.newBuilder().build().body();
        String returnData = body.string();
        // This fails with a cast error unless the runtime class directly extends this one with a
        // parameterized type argument. It runs before the empty-body check.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

        Type type = params[0];

        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type rawType = parameterizedType.getRawType();

        Type actualTypeArgument = parameterizedType.getActualTypeArguments()[0];

        Log.i("myokgo", "genType    " + genType);
        Log.i("myokgo", "params    " + params);
        Log.i("myokgo", "rawType    " + rawType);
        Log.i("myokgo", "actualTypeArgument     " + actualTypeArgument);
        Log.i("myokgo", "type    " + type);


        if (TextUtils.isEmpty(returnData)) {
            throw new IllegalAccessException("服务器数据为空");
        }
        try {
            FileLogger.getInstance().info("返回" + tag+"\n" +  returnData);
            Gson gson = new GsonBuilder().create();

            OkBaseResponse okResponse = gson.fromJson(returnData, OkBaseResponse.class);
            if (okResponse.statusCode == 200) {
                try {
                    decryptedData = SM4Util.decryptData_CBC(URLDecoder.decode(okResponse.returnObj, StandardCharsets.UTF_8.name()), secretKey);
                    FileLogger.getInstance().info("解密完成");
                    okResponse.data = gson.fromJson(decryptedData, actualTypeArgument);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    throw new IllegalAccessException("服务器数据解密失败");
                }
                return (T) okResponse;
            } else {//不需要解密，直接返回数据
                return (T) okResponse;
            }
        } catch (Exception e) {
            // Every failure above, including the decryption IllegalAccessException, lands here and
            // is rethrown with this one message.
            e.printStackTrace();
            throw new IllegalAccessException("服务器数据解析失败");
        }
    }
}
