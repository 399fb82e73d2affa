/*
 * Checks whether the device currently has an active network that is connected, through the Android
 * ConnectivityManager.
 */
package com.jalnovia.sec.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 校验网络连接状态
 */
public class NetWorkUtils {

    /**
     * 检测当前网络是否可用
     * @param context Context
     * @return true 可用,false 不可用
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context returns false without querying the service.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no default network is active, so that case
            // also yields false.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

}
