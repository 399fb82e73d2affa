/*
 * Compares the second new-PIN entry with the first as the last step of a PIN change. Only on a
 * match are the old and new PINs sent to changePin, which reports to the caller's
 * UpDatePinCallBack.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

public class NewPinConfirmCallback implements VerifyPinStyle.VerifyPinRepoNativeCallback {
    public final NewPinFirstInputCallback firstInput;
    public final String newPin;

    public NewPinConfirmCallback(NewPinFirstInputCallback firstInput, String newPin) {
        this.firstInput = firstInput;
        this.newPin = newPin;
    }

    @Override
    public void onCancel() {
        ZBSimUtil.showToastOf(firstInput.changePinInput.util, "PIN输入取消");
        firstInput.changePinInput.callback.onError("", "用户取消第二次新pin输入");
    }

    @Override
    public void onPinInput(String s) {
        // The strings are compared by content, so "1234" against "1234" passes, while any
        // difference, including a shorter entry, fails.
        if (TextUtils.equals(s, newPin)) {
            ZBSimUtil.changePin(firstInput.changePinInput.util, firstInput.oldPin, newPin, firstInput.changePinInput.callback);
        } else {
            firstInput.changePinInput.callback.onError("", "两次输入pin不一致");
        }
    }
}
