/*
 * Handles the card's reply to the reset-PIN command. An accepted response reports success and then
 * records PIN code state "1" for the phone through changePinCodeState. Otherwise the response code
 * goes to the ResetPinCallBack.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class ResetPinApduCallback implements APDUCallBack {
    public final ResetPinVerifyCallback verifyCallback;

    public ResetPinApduCallback(ResetPinVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onError(String s, String s1) {
        verifyCallback.handler.callback.onError("重置pin失败,错误码-" + s + s1);
    }

    @Override
    public void onSuccess(BleSimResponse bleSimResponse) {
        if (ZBSimUtil.isResponseSuccess(bleSimResponse)) {
            verifyCallback.handler.callback.onSuccess("pin重置成功");
            // Success has already been reported before this state update runs.
            ZBSimUtil.changePinCodeState(verifyCallback.handler.util, verifyCallback.handler.phone, "1");
        } else {
            verifyCallback.handler.callback.onError("重置pin失败,错误码" + bleSimResponse.respCode);
        }
    }
}
