/*
 * Defines the contract for a SIM channel: set a context and optionally an Activity, connect,
 * exchange APDUs asynchronously through APDUCallBack, then disconnect or close. ConnectCallBack
 * reports the outcome as text; onprocess carries optional progress notices and does nothing by
 * default.
 */
package chinatelecom.com.zbsimsdk.baseclass;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;

import chinatelecom.com.zbsimsdk.util.CardSDKException;

@Keep
public interface SimBaseClass {

    interface ConnectCallBack {
        void connectSuccess(String result, String data);

        void connectFail(String errDesc);

        default void onprocess(String desc){

        }
    }


    void connectDev(String name, String blekey, ConnectCallBack callBack);

    void DisConnectDev();

    void init(Context context);

    void sendApdu(String apduData, APDUCallBack callBack);

    void closeAll() throws CardSDKException;

    void setActivity(Activity activity);
}
