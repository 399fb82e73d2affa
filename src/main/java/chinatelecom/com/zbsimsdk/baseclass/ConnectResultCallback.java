/*
 * Receives the result of a GeneralBle connect-by-name attempt. On success it builds a select
 * command for the stored aid and sends it through the owning SimBLEClass, handing itself to
 * ApduResultCallback, which reads owner, callback and deviceName from these fields. On failure it
 * clears the owner's connecting flag so another attempt can start, then reports the error number
 * as text.
 */
package chinatelecom.com.zbsimsdk.baseclass;

import app.sim.SimCommandBuilder;
import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.ZBSimUtil;

import com.fm.ble.Sim.Const;
import com.fm.ble.callback.OnResultCallback;

//连接回调
public class ConnectResultCallback implements OnResultCallback {
    public final SimBLEClass owner;
    public final String aid;
    public final SimBaseClass.ConnectCallBack callback;
    public final String deviceName;

    public ConnectResultCallback(SimBLEClass owner, String aid, SimBaseClass.ConnectCallBack callback, String deviceName) {
        this.owner = owner;
        this.aid = aid;
        this.callback = callback;
        this.deviceName = deviceName;
    }

    @Override
    public void onFailure(int errorNo) {
        FileLogger.getInstance().info("蓝牙-链接设备失败" + errorNo);
        owner.connecting = false;
        // A disconnect error also releases the SDK through ZBSimUtil before the caller is told of
        // the failure.
        if (errorNo == Const.ERROR_BLE_DISCONNECT) {
            ZBSimUtil.getInstance().release();
        }
        callback.connectFail(errorNo + "");
    }

    @Override
    public void onSuccess(String value) {
        FileLogger.getInstance().info("蓝牙-链接到设备成功");
        String apdu = SimCommandBuilder.getInstance().buildSelectAid(aid);
        owner.sendApdu(apdu, new ApduResultCallback(this));
    }
}
