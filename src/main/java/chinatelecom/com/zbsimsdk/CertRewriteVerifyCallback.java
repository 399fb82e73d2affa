/*
 * Receives the result of writing a certificate back to the card after the certificate state check.
 * On success it reads the certificate again with readCert. On failure it ends the flow with an
 * error on the outer callback, reached through the CertStateCallback chain.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;

public class CertRewriteVerifyCallback implements VerifyCallBack {
    public final CertStateCallback certStateCallback;

    public CertRewriteVerifyCallback(CertStateCallback certStateCallback) {
        this.certStateCallback = certStateCallback;
    }

    @Override
    public void onError(String errorCode, String msg) {
        certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-重新写入证书失败" + msg);
    }

    /**
     * Progress messages from the write are ignored.
     */
    @Override
    public void onProcess(String process) {

    }

    @Override
    public void onSuccess(String msg) {
        // readCert is passed the outer callback itself, not a new link of this chain, so none of
        // the chain's later steps are attached to this read.
        certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.readCert(certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback);
    }
}
