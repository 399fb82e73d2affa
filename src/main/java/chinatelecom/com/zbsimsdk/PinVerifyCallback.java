/*
 * Continues the certificate read after PIN verification. Success sends the default APDU to the
 * card and hands its result to IccidApduCallback. Failure ends the flow with an error that carries
 * the card's message and the remaining retry count.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;

public class PinVerifyCallback implements VerifyPinCallBack {
    public final PinInputCallback pinInputCallback;

    public PinVerifyCallback(PinInputCallback pinInputCallback) {
        this.pinInputCallback = pinInputCallback;
    }

    @Override
    public void onError(PinInfo pinInfo) {
        // The retry count is appended straight after the error message, with no separator.
        pinInputCallback.defaultPinVerifyCallback.callback.onError("读取证书失败-认证pin失败" + pinInfo.errorMessage + pinInfo.remainingRetries);
    }

    @Override
    public void onSuccess(PinInfo pinInfo) {
        pinInputCallback.defaultPinVerifyCallback.zbSimUtil.sendDefaultApdu(new IccidApduCallback(this));
    }
}
