/*
 * Handles the card's reply to the select-AID APDU sent after the BLE link is up. If
 * APDUUtil.isAPDUSuccess accepts the response code, the caller gets connectSuccess with the device
 * name. A rejected code or a transport error first clears the owner's connecting flag, so a new
 * attempt can start, and then reports connectFail.
 */
package chinatelecom.com.zbsimsdk.baseclass;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import com.jalnovia.sec.common.apdu.APDUUtil;

//执行apdu结果回调
public class ApduResultCallback implements APDUCallBack {
    public final ConnectResultCallback outer;

    public ApduResultCallback(ConnectResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(BleSimResponse result) {
        if (APDUUtil.isAPDUSuccess(result.respCode)) {
            outer.callback.connectSuccess("蓝牙通道连接成功", outer.deviceName);
        } else {
            outer.owner.connecting = false;
            outer.callback.connectFail(result.respCode);
        }
    }

    @Override
    public void onError(String respCode, String errDesc) {
        outer.owner.connecting = false;
        outer.callback.connectFail(errDesc);
    }
}
