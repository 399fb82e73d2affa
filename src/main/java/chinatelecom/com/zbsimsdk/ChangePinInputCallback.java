/*
 * Takes the old PIN as the first step of a PIN change, then opens a dialog for the new PIN and
 * carries the old one along in NewPinFirstInputCallback. Cancelling shows a toast and fails the
 * caller with an empty code.
 */
package chinatelecom.com.zbsimsdk;

import app.ui.pin.PinStyleFactory;

import chinatelecom.com.zbsimsdk.callback.UpDatePinCallBack;
import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

public class ChangePinInputCallback implements VerifyPinStyle.VerifyPinRepoNativeCallback {
    public final ZBSimUtil util;
    public final UpDatePinCallBack callback;

    public ChangePinInputCallback(ZBSimUtil util, UpDatePinCallBack callback) {
        this.util = util;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        ZBSimUtil.showToastOf(util, "PIN输入取消");
        callback.onError("", "用户取消旧pin输入");
    }

    @Override
    public void onPinInput(String pin) {
        PinStyleFactory.create().verifyPin(ZBSimUtil.getActivity(util), new NewPinFirstInputCallback(this, pin), "请输入新PIN码");
    }
}
