/*
 * Handles the SIM's answer to the ICCID request in the certificate-read chain. On success it asks
 * zbSimUtil to verify the stored phone number and app id against that ICCID, passing a
 * UuidVerifyCallback. It holds only the PinVerifyCallback and walks the chain of stored outer
 * callbacks to reach zbSimUtil and the reader callback.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class IccidApduCallback implements APDUCallBack {
    public final PinVerifyCallback pinVerifyCallback;

    public IccidApduCallback(PinVerifyCallback pinVerifyCallback) {
        this.pinVerifyCallback = pinVerifyCallback;
    }

    @Override
    public void onError(String errorCode, String message) {
        pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-获取iccid失败" + errorCode + message);
    }

    @Override
    public void onSuccess(BleSimResponse response) {
        // Only status 9000 counts as success, and respDesc is then taken as the ICCID. Any other
        // code reports failure.
        if (TextUtils.equals(response.respCode, "9000")) {
            String iccid = response.respDesc;
            pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil.verifyUuidPhoneNumber(ZBSimUtil.getPhone(pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil),
                    ZBSimUtil.getAppId(pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.zbSimUtil), iccid, new UuidVerifyCallback(this));
            return;
        }
        pinVerifyCallback.pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-获取iccid失败iccid为空");
    }
}
