/*
 * After a successful check, saves the returned user name, the phone and the cached value into
 * ZBSimUtil before requesting the certificate state, so later steps read the new values. A failure
 * reports 3331.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.VerifyUuidCallback;

public class VerifyUuidResultCallback implements VerifyUuidCallback {
    public final VerifyIccidApduCallback iccidCallback;

    public VerifyUuidResultCallback(VerifyIccidApduCallback iccidCallback) {
        this.iccidCallback = iccidCallback;
    }

    @Override
    public void onError(String s) {
        iccidCallback.callback.onError("3331", "iccid验证接口异常" + s);
    }

    @Override
    public void onSuccess(String appId, String userName, String cachedValue) {
        ZBSimUtil.setUserName(iccidCallback.util, userName);
        ZBSimUtil.setPhone(iccidCallback.util, iccidCallback.phone);
        ZBSimUtil.setCachedValue(iccidCallback.util, cachedValue);
        iccidCallback.util.requestCerState(iccidCallback.phone, new VerifyCertStateCallback(this, userName));
    }
}
