// Stand-in for the fmsh BLE library's com.fm.ble.callback.IBleCallback (served nowhere): the members the code calls.
package com.fm.ble.callback;

import com.fm.ble.core.BluetoothGattChannel;
import com.fm.ble.exception.BleException;
import com.fm.ble.model.BluetoothLeDevice;

public interface IBleCallback {
    void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice);

    void onFailure(BleException exception);
}
