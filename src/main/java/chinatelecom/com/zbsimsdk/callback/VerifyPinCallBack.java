/*
 * Listener that receives a PinInfo on both success and failure, so the outcome details are read
 * from its fields.
 */
package chinatelecom.com.zbsimsdk.callback;

import chinatelecom.com.zbsimsdk.entity.PinInfo;

public interface VerifyPinCallBack {
    void onSuccess(PinInfo entity);
    void onError(PinInfo entity);
}
