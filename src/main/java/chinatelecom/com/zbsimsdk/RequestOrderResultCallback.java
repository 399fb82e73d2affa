/*
 * Branches on the PIN state stored in ZBSimUtil once the order request succeeds. State "1" reads
 * the card certificate and verifies it, "2" requests data to sign for a new certificate, "3"
 * notifies that a certificate was applied, and any other state fails with 5552. The fields carry
 * the phone, user name and caller callback into later steps.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestOrderCallback;

public class RequestOrderResultCallback implements RequestOrderCallback {
    public final ZBSimUtil util;
    public final String phone;
    public final String userName;
    public final VerifyCallBack callback;

    public RequestOrderResultCallback(ZBSimUtil util, String phone, String userName, VerifyCallBack callback) {
        this.util = util;
        this.phone = phone;
        this.userName = userName;
        this.callback = callback;
    }

    @Override
    public void onError(String s) {
        callback.onError("5551", "证书接口请求失败" + s);
    }

    @Override
    public void onSuccess(String certExpiredDay) {
        // The returned value is stored as the certificate app id before branching, because the "2"
        // branch reads it back for requestSignData.
        ZBSimUtil.setCertAppId(util, certExpiredDay);
        if (TextUtils.equals(ZBSimUtil.getPinState(util), "1")) {
            util.readCard(new CertReadCallback(this));
        } else if (TextUtils.equals(ZBSimUtil.getPinState(util), "2")) {
            ZBSimUtil.getInstance().requestSignData(ZBSimUtil.getCertAppId(util), new VerifySignDataCallback(this));
            callback.onProcess("证书过期,重新申请证书");
        } else if (TextUtils.equals(ZBSimUtil.getPinState(util), "3")) {
            ZBSimUtil.notifyCertApplied(util, callback, phone);
        } else {
            callback.onError("5552", "证书接口返回异常");
        }
    }
}
