/*
 * Sits in the renewal path that CertStateCallback starts on code 460. It reports progress once the
 * data to sign arrives, then has the card sign that data. The utility and the caller's callback
 * are reached through the chain of callbacks back to defaultPinVerifyCallback, so both outcomes
 * report to the same caller.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.RequestSignDataCallback;

/**
 * Receives the data to be signed from the server and sends it to the card for signing.
 */
public class SignDataCallback implements RequestSignDataCallback {
    public final OrderRequestCallback orderRequestCallback;

    public SignDataCallback(OrderRequestCallback orderRequestCallback) {
        this.orderRequestCallback = orderRequestCallback;
    }

    @Override
    public void onError(String errcode) {
        // Only the server's error code goes to the caller, with no prefix or message.
        orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError(errcode);
    }

    @Override
    public void onSuccess(String signdata) {
        orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onProcess("待签名数据获取成功");
        // The card's signature comes back in ApduSignCallback.
        orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.signData(signdata, new ApduSignCallback(this));
    }
}
