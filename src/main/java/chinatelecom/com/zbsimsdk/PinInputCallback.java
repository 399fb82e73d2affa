/*
 * Reacts to the PIN dialog. A cancel shows a toast and ends the certificate read with an error. An
 * entered PIN is verified on the card, and the result goes to a PinVerifyCallback that keeps this
 * instance.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

public class PinInputCallback implements VerifyPinStyle.VerifyPinRepoNativeCallback {
    public final DefaultPinVerifyCallback defaultPinVerifyCallback;

    public PinInputCallback(DefaultPinVerifyCallback defaultPinVerifyCallback) {
        this.defaultPinVerifyCallback = defaultPinVerifyCallback;
    }

    @Override
    public void onCancel() {
        ZBSimUtil.showToastOf(defaultPinVerifyCallback.zbSimUtil, "PIN输入取消");
        defaultPinVerifyCallback.callback.onError("读取证书失败-用户取消输入pin");
    }

    @Override
    public void onPinInput(String pin) {
        // The PIN is sent as entered, with a fixed second argument, to the shared ZBSimUtil
        // instance.
        ZBSimUtil.getInstance().verifyPin(pin, "01", new PinVerifyCallback(this));
    }
}
