/*
 * Starts a PIN reset from the server's PIN code state response, which ResponseDecryptor decrypts
 * with the given key. A 200 status with state "0" leads to verifying a fixed PIN on the card,
 * after which ResetPinVerifyCallback and ResetPinApduCallback send the reset. Every other answer
 * ends at the ResetPinCallBack.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import app.network.auth.ResponseDecryptor;

import chinatelecom.com.zbsimsdk.callback.ResetPinCallBack;
import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetPinCodeStateResponse;

import com.lzy.okgo.model.Response;

public class ResetPinStateHandler extends ResponseDecryptor<OkBaseResponse<GetPinCodeStateResponse>> {
    public final ZBSimUtil util;
    /**
     * The PIN the card will be reset to; ResetPinVerifyCallback reads it back when it builds the
     * reset command.
     */
    public final String pin;
    public final ResetPinCallBack callback;
    public final String phone;

    public ResetPinStateHandler(ZBSimUtil util, String secretKey, String pin, ResetPinCallBack callback, String phone) {
        super(secretKey);
        this.util = util;
        this.pin = pin;
        this.callback = callback;
        this.phone = phone;
    }

    @Override
    public void onSuccess(Response<OkBaseResponse<GetPinCodeStateResponse>> response) {
        OkBaseResponse<GetPinCodeStateResponse> respBody = response.body();
        if (respBody.statusCode == 200) {
            if (TextUtils.equals(respBody.data.pinCodeState, "0")) {
                util.verifyPin("123456", "00", new ResetPinVerifyCallback(this));
            } else {
                callback.onError("此账号不允许重置pin,请先与管理员联系");
            }
        } else {
            // For non-200 statuses, the server's returnObj goes to the caller as the message.
            callback.onError(respBody.returnObj);
        }
    }
}
