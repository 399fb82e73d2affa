/*
 * Receives the certificate read from the card as a hex string, turns it back into text,
 * Base64-decodes it and reads its expiry date with CertificateParser. An unexpired certificate is
 * returned at once through the outer callback. An expired one starts renewal by asking the server
 * for the certificate state, with a CertStateCallback that keeps this instance and the decoded
 * text.
 */
package chinatelecom.com.zbsimsdk;

import android.util.Base64;

import app.crypto.CertificateParser;
import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;
import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;

public class CertDecodeCallback implements ReadCardCallback {
    public final UuidVerifyCallback uuidVerifyCallback;
    public final String userName;

    public CertDecodeCallback(UuidVerifyCallback uuidVerifyCallback, String userName) {
        this.uuidVerifyCallback = uuidVerifyCallback;
        this.userName = userName;
    }

    @Override
    public void onError(String msg) {
        uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败" + msg);
    }

    @Override
    public void onSuccess(String cert) {
        // The card's hex string is turned back into the Base64 text; the decoding below and the
        // value passed on both use this text form.
        cert = SimBaseUtil.hexStringToString(cert);
        FileLogger.getInstance().info("读取出来的证书" + cert);
        byte[] certbyte = ZBSimUtil.base64Decode(cert);
        String certHexString = SimBaseUtil.bytes2HexStr(certbyte);
        byte[] certificateBytes = Base64.decode(cert, Base64.DEFAULT);
        FileLogger.getInstance().info("传给服务器的证书" + certHexString);

        // The expiry date is read from the parsed map under the key "ExpireDateTime" and handed to
        // isCertExpired as a string.
        String expireTime = (String) CertificateParser.parseCertificate(certificateBytes).get("ExpireDateTime");
        FileLogger.getInstance().info("读取出来的证书过期时间2" + expireTime);
        if (ZBSimUtil.isCertExpired(uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, expireTime)) {
            uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.requestCerState(ZBSimUtil.getPhone(uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil), new CertStateCallback(this, cert));
        } else {
            // The caller receives the Base64 text, not the hex form that was logged above.
            uuidVerifyCallback.iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onSuccess(cert);
        }
    }
}
