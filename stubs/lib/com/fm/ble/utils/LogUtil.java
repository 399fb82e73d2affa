// Stand-in for the fmsh BLE library's com.fm.ble.utils.LogUtil (served nowhere): logs to android.util.Log.
package com.fm.ble.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
