/*
 * Receives the result of applying for a new certificate with the card's signature. On success it
 * reads the card again through RenewCertReadCallback. On failure it ends the flow with an error on
 * the outer callback, reached through the stored ApduSignCallback.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;

public class CertRenewVerifyCallback implements VerifyCallBack {
    public final ApduSignCallback apduSignCallback;

    public CertRenewVerifyCallback(ApduSignCallback apduSignCallback) {
        this.apduSignCallback = apduSignCallback;
    }

    @Override
    public void onError(String errorCode, String msg) {
        apduSignCallback.signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-证书过期-申请证书失败" + msg);
    }

    /**
     * Progress messages from the application step are dropped, so the outer callback hears nothing
     * between signing and the card read.
     */
    @Override
    public void onProcess(String process) {

    }

    @Override
    public void onSuccess(String msg) {
        // RenewCertReadCallback receives this instance so it can reach the same outer callback
        // through the chain.
        apduSignCallback.signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.readCard(new RenewCertReadCallback(this));
    }
}
