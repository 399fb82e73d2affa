/*
 * Result listener: success receives a BleSimResponse, and failure receives an error code followed
 * by a message string.
 */
package chinatelecom.com.zbsimsdk.callback;

import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public interface APDUCallBack {
    void onSuccess(BleSimResponse response);
    void onError(String errorCode,String e);
}
