/*
 * Handles the server's reply to a certificate-state query. Every outcome first records a PIN state
 * on the ZBSimUtil reached through resultCallback.iccidCallback. It then either reports an error
 * to the caller's callback, reopens the PIN dialog with a hint, or moves on to the order request.
 * userName is kept only to hand to the dialog and order steps.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.netdata.callback.RequestCerStateCallback;

public class VerifyCertStateCallback implements RequestCerStateCallback {
    public final VerifyUuidResultCallback resultCallback;
    public final String userName;

    public VerifyCertStateCallback(VerifyUuidResultCallback resultCallback, String userName) {
        this.resultCallback = resultCallback;
        this.userName = userName;
    }

    @Override
    public void onError(String s, String s1) {
        // "2" is written for every error reply, and the "462" branch then overwrites it with "3",
        // so the order of these writes matters.
        ZBSimUtil.setPinState(resultCallback.iccidCallback.util, "2");
        if (TextUtils.equals(s, "460")) {
            // This dialog opens with renew set to true, unlike the "462" branch.
            ZBSimUtil.showPinDialogWithHint(resultCallback.iccidCallback.util,
                    resultCallback.iccidCallback.phone, userName, resultCallback.iccidCallback.callback, true, "证书过期,是否重新申请?");
        } else if (TextUtils.equals(s, "458")) {
            resultCallback.iccidCallback.callback.onError("4443", s1);
        } else if (TextUtils.equals(s, "462")) {
            ZBSimUtil.setPinState(resultCallback.iccidCallback.util, "3");
            ZBSimUtil.showPinDialogWithHint(resultCallback.iccidCallback.util,
                    resultCallback.iccidCallback.phone, userName, resultCallback.iccidCallback.callback, false, "上一次证书写入失败,是否重新写入?");
        } else {
            // Unmatched codes are reported as "4442" with code and message joined, so "500" and
            // "busy" give "500busy".
            resultCallback.iccidCallback.callback.onError("4442", s + s1);
        }
    }

    @Override
    public void onNetError() {
        ZBSimUtil.setPinState(resultCallback.iccidCallback.util, "0");
        resultCallback.iccidCallback.callback.onError("4441", "查询证书状态接口异常");
    }

    @Override
    public void onSuccess(String s) {
        ZBSimUtil.setPinState(resultCallback.iccidCallback.util, "1");
        // If a PIN check is already under way, the dialog is skipped and the order request starts
        // at once with renew false.
        if (ZBSimUtil.isPinVerifying(resultCallback.iccidCallback.util)) {
            ZBSimUtil.requestOrderAndVerify(resultCallback.iccidCallback.util, resultCallback.iccidCallback.phone, userName, resultCallback.iccidCallback.callback, false);
        } else {
            ZBSimUtil.showPinDialog(resultCallback.iccidCallback.util, resultCallback.iccidCallback.callback, false);
        }
    }
}
