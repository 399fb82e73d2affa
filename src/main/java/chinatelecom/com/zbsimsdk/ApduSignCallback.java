/*
 * Handles the SIM card's reply to the signing APDU in the expired-certificate renewal chain. A
 * successful response with a non-empty description is treated as the signature and sent to
 * applyCertWithSignature with the user's phone number. Every other outcome ends the flow through
 * the error method of the outer callback. That callback, like zbSimUtil, is reached through the
 * chain of wrapped callbacks, each holding the one created before it, back to
 * DefaultPinVerifyCallback.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.netdata.callback.ZQReadCardCallback;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

/**
 * Each instance is tied to one SignDataCallback, which is its only route to the zbSimUtil and
 * result callback further up the chain.
 */
public class ApduSignCallback implements APDUCallBack {
    public final SignDataCallback signDataCallback;

    public ApduSignCallback(SignDataCallback signDataCallback) {
        this.signDataCallback = signDataCallback;
    }

    @Override
    public void onError(String errcode, String msg) {
        signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError(msg);
    }

    @Override
    public void onSuccess(BleSimResponse response) {
        String signCert;
        String mobile;
        ZQReadCardCallback zqReadCardCallback;
        // There are three ways to fail: a failed response, an empty description, or the
        // security-condition message below. Only a successful response with some other non-empty
        // description goes on to apply for a certificate.
        if (ZBSimUtil.isResponseSuccess(response)) {
            signCert = response.respDesc;
            if (!TextUtils.isEmpty(signCert)) {
                // A successful response carrying this "security condition not satisfied" message
                // is not a signature, so it is reported as an error instead of being sent for
                // certificate application.
                if (TextUtils.equals(signCert, "安全条件不满足!")) {
                    zqReadCardCallback = (ZQReadCardCallback) signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback;
                    zqReadCardCallback.onError(signCert);
                } else {
                    // CertRenewVerifyCallback is given this instance so that, after the
                    // application, it can reach the same outer callback and zbSimUtil to read the
                    // card again.
                    ZBSimUtil.applyCertWithSignature(signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, new CertRenewVerifyCallback(this), ZBSimUtil.getPhone(signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil), signCert);
                    FileLogger.getInstance().info("sim卡签名之后的signdata " + signCert);
                    FileLogger.getInstance().info("处理前的signCert " + signCert);
                }
            } else {
                zqReadCardCallback = (ZQReadCardCallback) signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback;
                zqReadCardCallback.onError("signdata为空" + signCert);
            }
        } else {
            zqReadCardCallback = (ZQReadCardCallback) signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback;
            // For a failed response the error text is the fixed prefix, then the response code,
            // then respDesc, joined with no separators.
            signCert = "读取证书失败-证书过期,getp10Data失败" + response.respCode;
            mobile = response.respDesc;
            zqReadCardCallback.onError(signCert + mobile);
        }
    }
}
