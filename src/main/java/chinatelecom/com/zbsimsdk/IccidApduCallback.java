package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

/**
 * Follows a passed PIN check. It reads the ICCID and, on success, requests the certificate with
 * the phone, app id and that ICCID.
 */
public class IccidApduCallback implements APDUCallBack {
    public final PinVerifyCallback pinLevel2;

    public IccidApduCallback(PinVerifyCallback pinLevel2) {
        this.pinLevel2 = pinLevel2;
    }

    @Override
    public void onError(String errorCode, String message) {
        pinLevel2.pinLevel1.defaultPinVerifyCallback.callback.onError("读取证书失败-获取iccid失败" + errorCode + message);
    }

    @Override
    public void onSuccess(BleSimResponse response) {
        // Only status word 9000 continues. respDesc then carries the ICCID, and any other code
        // ends the chain with an error.
        if (TextUtils.equals(response.respCode, "9000")) {
            String iccid = response.respDesc;
            pinLevel2.pinLevel1.defaultPinVerifyCallback.zbSimUtil.verifyUuidPhoneNumber(ZBSimUtil.getPhone(pinLevel2.pinLevel1.defaultPinVerifyCallback.zbSimUtil),
                    ZBSimUtil.getAppId(pinLevel2.pinLevel1.defaultPinVerifyCallback.zbSimUtil), iccid, new UuidVerifyCallback(this));
            return;
        }
        pinLevel2.pinLevel1.defaultPinVerifyCallback.callback.onError("读取证书失败-获取iccid失败iccid为空");
    }
}
