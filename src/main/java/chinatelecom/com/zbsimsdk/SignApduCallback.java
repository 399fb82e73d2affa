/*
 * Takes the card's signing reply and, if it is accepted, sends the signature with the stored phone
 * to applyCertWithSignature. The caller's VerifyCallBack receives 6662 for an empty signature,
 * 6663 for the refusal text, and 6664 for transport errors or rejected responses.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class SignApduCallback implements APDUCallBack {
    public final VerifySignDataCallback signDataCallback;

    public SignApduCallback(VerifySignDataCallback signDataCallback) {
        this.signDataCallback = signDataCallback;
    }

    @Override
    public void onError(String s, String s1) {
        signDataCallback.orderResult.callback.onError("6664", s + s1);
    }

    @Override
    public void onSuccess(BleSimResponse bleSimResponse) {
        String signCert;
        if (ZBSimUtil.isResponseSuccess(bleSimResponse)) {
            signCert = bleSimResponse.respDesc;
            // isEmpty covers both null and an empty string, so either one ends with 6662 and no
            // signature is sent.
            if (TextUtils.isEmpty(signCert)) {
                signDataCallback.orderResult.callback.onError("6662", "signdata为" + signCert);
            } else if (TextUtils.equals(signCert, "安全条件不满足!")) {
                signDataCallback.orderResult.callback.onError("6663", signCert);
            } else {
                ZBSimUtil.applyCertWithSignature(signDataCallback.orderResult.util, signDataCallback.orderResult.callback, signDataCallback.orderResult.phone, signCert);
                FileLogger.getInstance().info("sim卡签名之后的signdata " + bleSimResponse.respDesc);
                FileLogger.getInstance().info("处理前的signCert " + signCert);
            }
        } else {
            signDataCallback.orderResult.callback.onError("6664", bleSimResponse.respCode + bleSimResponse.respDesc);
        }
    }
}
