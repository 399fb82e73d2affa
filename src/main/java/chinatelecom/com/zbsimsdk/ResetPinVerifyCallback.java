/*
 * Runs once the fixed PIN passes verification: builds the reset command from the stored new PIN
 * and that same fixed value, then sends it through the stored SIM client. A failed verification
 * reports the remaining retries and the card's message.
 */
package chinatelecom.com.zbsimsdk;

import app.sim.SimCommandBuilder;

import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;

public class ResetPinVerifyCallback implements VerifyPinCallBack {
    public final ResetPinStateHandler handler;

    public ResetPinVerifyCallback(ResetPinStateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(PinInfo pinInfo) {
        handler.callback.onError("验证管理员pin出错" + pinInfo.remainingRetries + pinInfo.errorMessage);
    }

    @Override
    public void onSuccess(PinInfo pinInfo) {
        String data = SimCommandBuilder.getInstance().buildResetPin(handler.pin, "123456");
        ZBSimUtil.getSimClient(handler.util).sendApdu(data, new ResetPinApduCallback(this));
    }
}
