/*
 * Handles the card's reply to the ICCID request. On response code 9000 the response text is taken
 * as the ICCID and sent with the phone and the stored app id to verifyUuidPhoneNumber. Any other
 * code fails with 2222.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class VerifyIccidApduCallback implements APDUCallBack {
    public final ZBSimUtil util;
    public final String phone;
    public final VerifyCallBack callback;

    public VerifyIccidApduCallback(ZBSimUtil util, String phone, VerifyCallBack callback) {
        this.util = util;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void onError(String s, String s1) {
        callback.onError("2222", "获取iccid失败" + s1);
    }

    @Override
    public void onSuccess(BleSimResponse bleSimResponse) {
        // Only respCode is checked, so an empty respDesc that comes with 9000 still goes on as the
        // ICCID.
        if (TextUtils.equals(bleSimResponse.respCode, "9000")) {
            String iccid = bleSimResponse.respDesc;
            util.verifyUuidPhoneNumber(phone, ZBSimUtil.getAppId(util), iccid, new VerifyUuidResultCallback(this));
        } else {
            callback.onError("2222", "获取iccid失败iccid为空");
        }
    }
}
