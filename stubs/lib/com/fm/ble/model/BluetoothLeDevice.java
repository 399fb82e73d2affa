// Stand-in for the fmsh BLE library's com.fm.ble.model.BluetoothLeDevice (served nowhere): the connected device.
package com.fm.ble.model;

public class BluetoothLeDevice {
    public final String name;

    public BluetoothLeDevice(String name) {
        this.name = name;
    }
}
