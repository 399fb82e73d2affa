/*
 * Sends each server answer about a certificate's status to one of four outcomes: renewal, a fixed
 * failure, a rewrite prompt, or passing the certificate through. The utility and the caller's
 * callback are reached through the chain of callbacks that led here. Every branch therefore
 * reports to the same caller and changes the same ZBSimUtil state.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.netdata.callback.RequestCerStateCallback;

/**
 * Handles the server's status for a certificate found expired on the card. certText is the Base64
 * certificate already read.
 */
public class CertStateCallback implements RequestCerStateCallback {
    /**
     * Kept so that the rewrite prompt and the success path can hand back the exact certificate
     * text that was read earlier.
     */
    public final String certText;
    public final CertDecodeCallback certDecodeCallback;

    public CertStateCallback(CertDecodeCallback certDecodeCallback, String certText) {
        this.certDecodeCallback = certDecodeCallback;
        this.certText = certText;
    }

    @Override
    public void onError(String errcode, String errorMsg) {
        // On "460", renewal starts: order info, then sign data, card signature, apply and re-read.
        // The code travels with it.
        if (TextUtils.equals(errcode, "460")) {
            certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.requestOrderInfo(ZBSimUtil.getPhone(certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil), true, new OrderRequestCallback(this, errcode));
        } else if (TextUtils.equals(errcode, "458")) {
            // Code "458" ends the flow with a fixed message, and the server's errorMsg is dropped.
            certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-读取证书状态失败 returnObj:458");
        } else if (TextUtils.equals(errcode, "462")) {
            // On "462", the PIN state is set to "3" and the user is asked whether to write the
            // certificate again.
            ZBSimUtil.setPinState(certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, "3");
            // The cached phone, the certificate text and a CertRewriteVerifyCallback wrapping this
            // object all go to the dialog, so the user's answer can reach back into this chain.
            ZBSimUtil.showPinDialogWithHint(certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, ZBSimUtil.getPhone(certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil), certText, new CertRewriteVerifyCallback(this), false, "上一次证书写入失败,是否重新写入?");
        } else {
            // Any other code lands here, null included, because TextUtils.equals(null, "460") is
            // false. Both the code and the message are appended, so the caller sees the raw
            // values.
            certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-获取证书状态-错误码未规定" + errcode + errorMsg);
        }
    }

    @Override
    public void onNetError() {
        // A network failure resets the PIN state to "0" before the error is reported.
        ZBSimUtil.setPinState(certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, "0");
        certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-查询证书状态接口异常");
    }

    @Override
    public void onSuccess(String state) {
        // On success, the certificate already read is returned unchanged, even though it has
        // expired.
        certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onSuccess(certText);
    }
}
