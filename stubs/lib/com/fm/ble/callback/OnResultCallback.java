// Stand-in for the fmsh BLE library's com.fm.ble.callback.OnResultCallback (served nowhere): the members the code calls.
package com.fm.ble.callback;

public interface OnResultCallback {
    void onSuccess(String result);

    void onFailure(int errorCode);
}
