/*
 * Handles the server's check of the ICCID against the phone number. On success it stores the
 * returned user name and config value in zbSimUtil, then reads the certificate from the card
 * through CertDecodeCallback. On failure it ends the flow with an error carrying the server's
 * code.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.VerifyUuidCallback;

public class UuidVerifyCallback implements VerifyUuidCallback {
    public final IccidApduCallback iccidApduCallback;

    public UuidVerifyCallback(IccidApduCallback iccidApduCallback) {
        this.iccidApduCallback = iccidApduCallback;
    }

    @Override
    public void onError(String errcode) {
        iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-ICCID与手机号验证失败" + errcode);
    }

    @Override
    public void onSuccess(String uuid, String userName, String configValue) {
        ZBSimUtil.setUserName(iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, userName);
        ZBSimUtil.setCachedValue(iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil, configValue);
        // The values are stored before readCard, so later steps that read them from zbSimUtil see
        // this check's results. CertDecodeCallback also receives the user name directly.
        iccidApduCallback.pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.readCard(new CertDecodeCallback(this, userName));
    }
}
