/*
 * Shared constants for the SIM BLE channel: a version string, the command that starts the
 * authentication handshake, the two cipher selectors, the four link modes that choose a frame's
 * mode byte, and the error codes passed to result callbacks.
 */
package com.fm.ble.Sim;

public class Const {
    public static final String VERSIONCODE = "1.6.0";

    public static final String GET_RANDOM = "02f0000000";

    public static final int ALGORITHM_SM4 = 0x01;

    public static final int ALGORITTHM_3DES = 0x02;

    public static final int BLE_LINK_MODE_PLAIN = 0x01;

    public static final int BLE_LINK_MODE_NATIVE = 0x03;

    public static final int BLE_LINK_MODE_NATIVE_ENCRYPT = 0x04;

    public static final int BLE_LINKE_MODE_ENCRYPT = 0x02;

    public static final int ERROR_CODE = 0x01;

    public static final int ERROR_TIMEOUT = 0x02;

    public static final int ERROR_DEVICE_CONNECT = 0x03;

    public static final int ERROR_BLE_NO_OPEN = 0x04;

    public static final int ERROR_BLE_DISCONNECT = 0x05;

    public static final int ERROR_BLE_WRITE_DATA_FAILED = 0x65;

}
