/*
 * Reads a connection failure code before passing results to the caller's ConnectCallBack; success
 * and progress pass through unchanged.
 */
package chinatelecom.com.zbsimsdk;

import android.text.TextUtils;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;

public class ConnectForwardCallback implements SimBaseClass.ConnectCallBack {
    public final ConfigValueHandler handler;

    public ConnectForwardCallback(ConfigValueHandler handler) {
        this.handler = handler;
    }

    @Override
    public void connectFail(String s) {
        // Code "3" is reported as success, with the message that the device is already connected
        // and an empty second value.
        if (TextUtils.equals(s, "3")) {
            handler.connectCallBack.connectSuccess("设备已连接","");
        } else if (TextUtils.equals(s, "5")) {
            ZBSimUtil.setPinVerifying(handler.zbSimUtil, false);
            handler.connectCallBack.connectFail("蓝牙被断开..请重新认证");
        } else {
            // For any other code the stored client is cleared and connectOma is tried with the
            // caller's callback, so the retry's result never comes back through this class.
            ZBSimUtil.setSimClient(handler.zbSimUtil, null);
            handler.zbSimUtil.connectOma(ZBSimUtil.getApplicationId(handler.zbSimUtil), handler.connectCallBack);
        }
    }

    @Override
    public void connectSuccess(String s, String s1) {
        handler.connectCallBack.connectSuccess(s, s1);
    }

    @Override
    public void onprocess(String s) {
        handler.connectCallBack.onprocess(s);
    }
}
