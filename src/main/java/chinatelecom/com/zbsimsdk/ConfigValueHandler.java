/*
 * Handles the server's configuration reply when a card connection is started. On status 200 it may
 * store the application and container ids in zbSimUtil, then picks Bluetooth, using the server's
 * key list, or OMA from the config value. A failed request or a non-200 status goes to connectFail
 * on the supplied ConnectCallBack. The fields hold what the chosen connect call needs, and in
 * modes 2 and 3 this handler is itself wrapped by ConnectForwardCallback or OmaConnectCallback.
 */
package chinatelecom.com.zbsimsdk;

import android.app.Activity;
import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.callback.GetConfigValueCallBack;
import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetConfigValueCerResponse;

import com.lzy.okgo.model.Response;

public class ConfigValueHandler implements GetConfigValueCallBack {
    public final ZBSimUtil zbSimUtil;
    public final Activity activity;
    public final SimBaseClass.ConnectCallBack connectCallBack;
    public final String extraInfo;

    public ConfigValueHandler(ZBSimUtil zbSimUtil, Activity activity, SimBaseClass.ConnectCallBack connectCallBack, String extraInfo) {
        this.zbSimUtil = zbSimUtil;
        this.activity = activity;
        this.connectCallBack = connectCallBack;
        this.extraInfo = extraInfo;
    }

    @Override
    public void onError(String returnObj) {
        connectCallBack.connectFail(returnObj);
    }

    @Override
    public void onSuccess(Response<OkBaseResponse<GetConfigValueCerResponse>> response) {
        OkBaseResponse<GetConfigValueCerResponse> body = response.body();
        // The body may be null; the else branch then reports a fixed network-error message instead
        // of returnObj.
        if (response.body() != null && response.body().statusCode == 200) {
            // The ids from the server are stored only when the host app's package name differs
            // from this fixed one. For that package the values already in zbSimUtil are left
            // unchanged.
            if (!TextUtils.equals(activity.getPackageName(), "chinatelecom.com.cardapp")) {
                zbSimUtil.setApplicationId(response.body().data.applicationId);
                zbSimUtil.setContainerId(response.body().data.containerId);
            }
            String configValue = response.body().data.configValue;
            // The connection mode is fixed to "3"; the value from the server is not used.
            configValue = "3";
            // With the value set just above, only the "3" branch runs. It connects over OMA
            // through OmaConnectCallback, which also receives the whole response. The other
            // branches use Bluetooth for "0" and "2", and OMA with connectCallBack for "1" or any
            // other value.
            if (TextUtils.equals(configValue, "0")) {

                // Bluetooth permissions are set up before connectBluetooth, which receives the key
                // list from the response and the extra info passed to this handler.
                ZBSimUtil.initBluetoothPermissionsOf(zbSimUtil, activity, connectCallBack);
                zbSimUtil.connectBluetooth(response.body().data.bleKeyFixConfigList, extraInfo, activity, ZBSimUtil.getApplicationId(zbSimUtil), connectCallBack);

            } else if (TextUtils.equals(configValue, "1")) {


                zbSimUtil.connectOma(ZBSimUtil.getApplicationId(zbSimUtil), connectCallBack);


            } else if (TextUtils.equals(configValue, "2")) {

                ZBSimUtil.initBluetoothPermissionsOf(zbSimUtil, activity, connectCallBack);
                // Unlike mode "0", the connect result goes to a ConnectForwardCallback wrapping
                // this handler instead of straight to connectCallBack.
                zbSimUtil.connectBluetooth(response.body().data.bleKeyFixConfigList, extraInfo, activity, ZBSimUtil.getApplicationId(zbSimUtil), new ConnectForwardCallback(this));


            } else if (TextUtils.equals(configValue, "3")) {
                zbSimUtil.connectOma(ZBSimUtil.getApplicationId(zbSimUtil), new OmaConnectCallback(this, response));

            } else {
                zbSimUtil.connectOma(ZBSimUtil.getApplicationId(zbSimUtil), connectCallBack);
            }
        } else {
            connectCallBack.connectFail(response.body() != null ? response.body().returnObj : "网络异常");
        }
    }
}
