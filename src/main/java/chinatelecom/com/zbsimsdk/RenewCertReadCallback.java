/*
 * Ends the certificate-renewal chain with the result of reading the new certificate from the card.
 * A failure gives a fixed message with the card's error code appended. A success gives the
 * certificate converted from hex to text. Both go to the same callback at the end of the stored
 * field chain.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;
import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;

/**
 * Last step of renewal: reads the new certificate from the card. The long field chain leads back
 * to the caller's callback.
 */
public class RenewCertReadCallback implements ReadCardCallback {
    public final CertRenewVerifyCallback certRenewVerifyCallback;

    public RenewCertReadCallback(CertRenewVerifyCallback certRenewVerifyCallback) {
        this.certRenewVerifyCallback = certRenewVerifyCallback;
    }

    @Override
    public void onError(String errorCode) {
        // The code is appended with no separator, so an errorCode of "E1" makes the message end in
        // "失败E1".
        certRenewVerifyCallback.apduSignCallback.signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-证书过期-读取新证书失败" + errorCode);
    }

    @Override
    public void onSuccess(String cert) {
        // The card returns hex. It is turned back into text before delivery, the same way
        // CertDecodeCallback does it. No expiry check is made here.
        cert = SimBaseUtil.hexStringToString(cert);
        certRenewVerifyCallback.apduSignCallback.signDataCallback.orderRequestCallback.certStateCallback.certDecodeCallback.uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onSuccess(cert);
    }
}
