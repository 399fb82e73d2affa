// Stand-in for the fmsh BLE library's com.fm.ble.common.BleConfig (served nowhere): the send delay between 20-byte writes.
package com.fm.ble.common;

public class BleConfig {
    private static final BleConfig instance = new BleConfig();
    private int sendDelayTime = 20;

    public static BleConfig getInstance() {
        return instance;
    }

    public int getSendDelayTime() {
        return sendDelayTime;
    }
}
