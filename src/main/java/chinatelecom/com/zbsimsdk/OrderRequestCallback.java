/*
 * Receives the cert app id from the order request made for an expired certificate, stores it in
 * zbSimUtil and asks for sign data under that id, with the result going to a SignDataCallback.
 * Failure ends the flow with an error on the outer callback, reached through the CertStateCallback
 * chain.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.RequestOrderCallback;

public class OrderRequestCallback implements RequestOrderCallback {
    public final String errorCode;
    public final CertStateCallback certStateCallback;

    public OrderRequestCallback(CertStateCallback certStateCallback, String errorCode) {
        this.certStateCallback = certStateCallback;
        this.errorCode = errorCode;
    }

    @Override
    public void onError(String msg) {
        certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-证书过期,重新申请证书失败" + msg);
    }

    @Override
    public void onSuccess(String certappid) {
        ZBSimUtil.setCertAppId(certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, certappid);
        // The id is read back from zbSimUtil after being set, so the sign request uses the same
        // stored value that other steps read with getCertAppId.
        ZBSimUtil.getInstance().requestSignData(ZBSimUtil.getCertAppId(certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil), new SignDataCallback(this));
    }
}
