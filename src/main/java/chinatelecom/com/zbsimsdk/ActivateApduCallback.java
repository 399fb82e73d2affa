/*
 * Handles the SIM's reply to the sign-data APDU sent after the activation server call. It reads
 * phone, appId, util and the caller's callback from the ActivateCardRequestCallback that created
 * it. A transport error or a failed response is reported to that callback with its code and
 * description.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class ActivateApduCallback implements APDUCallBack {
    public final ActivateCardRequestCallback outer;

    public ActivateApduCallback(ActivateCardRequestCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(String errorCode, String message) {
        // This is a failure of the APDU exchange itself, as opposed to a card reply that came back
        // and failed the success check below.
        outer.callback.onError("apdu执行失败" + errorCode + message);
    }

    @Override
    public void onSuccess(BleSimResponse response) {
        // The caller hears success before activateCardApp runs with the stored phone number and
        // app id.
        if (ZBSimUtil.isResponseSuccess(response)) {
            outer.callback.onSuccess("激活成功");
            ZBSimUtil.activateCardApp(outer.util, outer.phone, outer.appId);
            return;
        }
        outer.callback.onError("执行激活指令失败" + response.respCode + response.respDesc);
    }
}
