// Stand-in for the fmsh BLE library's com.fm.ble.exception.BleException (served nowhere).
package com.fm.ble.exception;

public class BleException extends Exception {
}
