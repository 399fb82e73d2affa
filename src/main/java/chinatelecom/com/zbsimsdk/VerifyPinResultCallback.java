/*
 * Turns the card's PIN check into the next step: a failure goes to the caller as "6301" with the
 * retry count and message, and a success goes to ZBSimUtil.handlePinVerifyResult.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;

public class VerifyPinResultCallback implements VerifyPinCallBack {
    /**
     * This is the only source of the caller's callback, the ZBSimUtil and the renew flag.
     */
    public final VerifyPinInputCallback pinInputCallback;

    public VerifyPinResultCallback(VerifyPinInputCallback pinInputCallback) {
        this.pinInputCallback = pinInputCallback;
    }

    @Override
    public void onError(PinInfo pinInfo) {
        // The retry count and the message are joined with no separator, for example "pin认证失败3..."
        // when three retries remain.
        pinInputCallback.callback.onError("6301", "pin认证失败" + pinInfo.remainingRetries + pinInfo.errorMessage);
    }

    @Override
    public void onSuccess(PinInfo pinInfo) {
        // The renew flag from the dialog is passed on with the result.
        ZBSimUtil.handlePinVerifyResult(pinInputCallback.zbSimUtil, pinInfo, pinInputCallback.callback, pinInputCallback.renew);
    }
}
