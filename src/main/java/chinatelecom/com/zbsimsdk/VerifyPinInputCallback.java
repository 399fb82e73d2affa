/*
 * Receives the PIN dialog's outcome. A cancel shows a toast and reports "0000" to callback. An
 * entered PIN goes to the card for checking, and zbSimUtil, callback and the renew flag travel
 * onward inside VerifyPinResultCallback.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

/**
 * Links the PIN dialog to the card's PIN check.
 */
public class VerifyPinInputCallback implements VerifyPinStyle.VerifyPinRepoNativeCallback {
    public final VerifyCallBack callback;
    /**
     * This class never reads the flag itself; it is only handed on with the PIN result.
     */
    public final boolean renew;
    public final ZBSimUtil zbSimUtil;

    public VerifyPinInputCallback(ZBSimUtil zbSimUtil, VerifyCallBack callback, boolean renew) {
        this.zbSimUtil = zbSimUtil;
        this.callback = callback;
        this.renew = renew;
    }

    @Override
    public void onCancel() {
        ZBSimUtil.showToastOf(zbSimUtil, "PIN输入取消");
        callback.onError("0000", "PIN输入取消");
    }

    @Override
    public void onPinInput(String userPin) {
        // The result comes back through VerifyPinResultCallback, which holds this object.
        ZBSimUtil.getInstance().verifyPin(userPin, "01", new VerifyPinResultCallback(this));
    }
}
