/*
 * Holds the old PIN and takes the first new-PIN entry, as the middle step of a PIN change. It then
 * opens a confirmation dialog whose NewPinConfirmCallback keeps that entry for comparison.
 */
package chinatelecom.com.zbsimsdk;

import app.ui.pin.PinStyleFactory;

import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

public class NewPinFirstInputCallback implements VerifyPinStyle.VerifyPinRepoNativeCallback {
    public final ChangePinInputCallback changePinInput;
    public final String oldPin;

    public NewPinFirstInputCallback(ChangePinInputCallback changePinInput, String pin) {
        this.changePinInput = changePinInput;
        oldPin = pin;
    }

    @Override
    public void onCancel() {
        ZBSimUtil.showToastOf(changePinInput.util, "PIN输入取消");
        changePinInput.callback.onError("", "用户取消第一次新pin输入");
    }

    @Override
    public void onPinInput(String s) {
        // The first entry is passed on unchecked; the only comparison happens in
        // NewPinConfirmCallback.
        PinStyleFactory.create().verifyPin(ZBSimUtil.getActivity(changePinInput.util), new NewPinConfirmCallback(this, s), "请再次输入新PIN码");
    }
}
