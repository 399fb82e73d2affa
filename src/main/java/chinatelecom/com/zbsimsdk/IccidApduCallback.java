package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

/**
 * Follows a passed PIN check. It reads the ICCID and, on success, requests the certificate with
 * the phone, app id and that ICCID.
 */
public class IccidApduCallback implements APDUCallBack {
    public final PinVerifyCallback outer;

    public IccidApduCallback(PinVerifyCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(String errorCode, String message) {
        outer.outer.outer.callback.onError("读取证书失败-获取iccid失败" + errorCode + message);
    }

    @Override
    public void onSuccess(BleSimResponse response) {
        // Only status word 9000 continues. respDesc then carries the ICCID, and any other code
        // ends the chain with an error.
        if (TextUtils.equals(response.respCode, "9000")) {
            String iccid = response.respDesc;
            outer.outer.outer.util.requestCertificate(ZBSimUtil.getPhone(outer.outer.outer.util),
                    ZBSimUtil.getAppId(outer.outer.outer.util), iccid, new UuidVerifyCallback(this));
            return;
        }
        outer.outer.outer.callback.onError("读取证书失败-获取iccid失败iccid为空");
    }
}
