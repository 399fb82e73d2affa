/*
 * Falls back from an OMA connection to Bluetooth. Success goes straight to the caller. On failure
 * it logs the reason, sets up Bluetooth permissions, and connects over Bluetooth using the key
 * configuration list from the stored configuration response.
 */
package chinatelecom.com.zbsimsdk;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetConfigValueCerResponse;

import com.lzy.okgo.model.Response;

public class OmaConnectCallback implements SimBaseClass.ConnectCallBack {
    public final ConfigValueHandler handler;
    public final Response<OkBaseResponse<GetConfigValueCerResponse>> response;

    public OmaConnectCallback(ConfigValueHandler handler, Response<OkBaseResponse<GetConfigValueCerResponse>> response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void connectFail(String s) {
        FileLogger.getInstance().info("oma连接失败," + s);
        ZBSimUtil.initBluetoothPermissionsOf(handler.zbSimUtil, handler.activity, handler.connectCallBack);
        // The response body and its data are read with no checks. bleKeyFixConfigList, together
        // with the handler's extraInfo, activity and the stored application id, drives the
        // Bluetooth connect.
        handler.zbSimUtil.connectBluetooth(response.body().data.bleKeyFixConfigList, handler.extraInfo, handler.activity, ZBSimUtil.getApplicationId(handler.zbSimUtil), handler.connectCallBack);
    }

    @Override
    public void connectSuccess(String s, String s1) {
        handler.connectCallBack.connectSuccess(s, s1);
    }
}
