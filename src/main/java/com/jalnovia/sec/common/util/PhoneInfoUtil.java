/*
 * Static helpers that read device, SIM and app facts through Android system services and the
 * PackageManager. Most of them catch their own failures and return a fallback such as "", null, 1,
 * "1.0" or false instead of throwing. getAllPhoneInfo gathers several of these results into one
 * string map. The signature helpers read a package's first signing certificate and hash it with
 * MD5, SHA-256 or SHA1. No state is kept between calls, and each method works only from the
 * Context it is given.
 */
package com.jalnovia.sec.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalnovia.sec.common.encrypt.HashUtil;
import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.MD5;
import com.jalnovia.sec.common.log.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Describe 手机信息工具类
 */
public final class PhoneInfoUtil {

    /**
     * 查询点是否是在主线程中执行
     *
     */
    public static boolean isUIThread() {
        // Compares threads rather than loopers, so this is true only on the thread that owns the
        // main Looper, even if the calling thread has prepared a Looper of its own.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 获取手机所有信息
     *
     * @param context
     * @return
     */
    public static HashMap<String, String> getAllPhoneInfo(Context context) {
        // Any exception stops filling the map, and the entries put before it stay, so callers can
        // get a partial map. Values may be null, for example from getMAC. IMEI and IMSI are ""
        // when they cannot be read, as without the phone permission.
        HashMap<String, String> phoneInfo = new HashMap<String, String>();
        try {
            phoneInfo.put("IMEI", getIMEI(context));
            phoneInfo.put("IMSI", getIMSI(context));
            // SDK_INT is the numeric API level, turned into text by concatenating it with an empty
            // string.
            phoneInfo.put("OSVersion", "" + android.os.Build.VERSION.SDK_INT);
            phoneInfo.put("MAC", getMAC(context));
            // The BAND key holds Build.MANUFACTURER.
            phoneInfo.put("BAND", android.os.Build.MANUFACTURER);
            phoneInfo.put("Model", android.os.Build.MODEL);
            phoneInfo.put("Resolution", getResolution(context));
            phoneInfo.put("APPVersion", getVersionName(context));
            // Stored as text; it becomes "1" when getVersionCode cannot look up the package.
            phoneInfo.put("APPVersionCode", "" + getVersionCode(context));
        } catch (Exception e) {
            CLog.e("PhoneInfoUtil", "error", e);
        }
        return phoneInfo;
    }

    /**
     * 获取APP版本编号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(final Context context) {
        int versionCode;
        try {
            // Flags 0 asks only for the basic PackageInfo of the app's own package, which is
            // enough to read versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // Any lookup failure is reported as 1, so callers cannot tell a failure from a real
            // versionCode of 1.
            versionCode = 1;
        }
        return versionCode;
    }

    /**
     * 获取APP版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(final Context context) {
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The field can still be null when the package declares no versionName; the "1.0"
            // fallback covers only a thrown exception.
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * 返回手机分辨率
     */
    private static String getResolution(final Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        StringBuilder builder = new StringBuilder();
        // The larger side always comes first, so portrait and landscape give the same text: 1080
        // wide by 2340 high gives "2340*1080". Equal sides take the else branch with the same
        // result.
        if (widthPixels > heightPixels) {
            builder.append(widthPixels);
            builder.append("*");
            builder.append(heightPixels);
        } else {
            builder.append(heightPixels);
            builder.append("*");
            builder.append(widthPixels);
        }
        return builder.toString();
    }

    /***
     *   获取IMEI
     *
     */
    public static String getIMEI(Context mContext) {
        // Starts as "" so that a SecurityException, for example without the phone-state
        // permission, still returns "" after being logged.
        String imei = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = mTelephonyMgr.getDeviceId();
            // The service may return null, for example on a device without telephony; it is mapped
            // to "" so callers never get null.
            if (imei == null) {
                imei = "";
            }
        } catch (Exception e) {
            CLog.e("PhoneInfoUtil", "error", e);
        }
        return imei;
    }

    /***
     *  获取 IMSI
     *
     */
    public static String getIMSI(Context mContext) {
        String imsi = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Same "" contract as getIMEI, here for the subscriber ID of the active SIM.
            imsi = mTelephonyMgr.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }
        } catch (Exception e) {
            CLog.e("PhoneInfoUtil", "error", e);
        }
        return imsi;
    }

    /**
     * 获取ICCID
     *
     */
    public static String getICCID(Context mContext) {
        String iccid = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Same "" contract as getIMEI, here for the SIM serial number; a failure is logged
            // through android.util.Log rather than CLog.
            iccid = mTelephonyMgr.getSimSerialNumber();
            if (iccid == null) {
                iccid = "";
            }
        } catch (Exception e) {
            Log.e("PhoneInfoUtil", "error", e);
        }
        return iccid;
    }

    /**
     * 遍历双卡信息
     */
    public static List<SimInfo> getSimInfo(Context context) {
        List<SimInfo> simInfos = new ArrayList<SimInfo>();
        try {

            // Column names of the telephony siminfo content provider; the selection below keeps
            // only rows whose sim_id is 0 or more.
            final String SIM_INFO_CONTENT_URI = "content://telephony/siminfo";
            final String SIM_ICC_ID = "icc_id";
            final String SIM_DISPLAY_NAME = "display_name";
            final String SIM_SIM_ID = "sim_id";
            final String SIM_ID = "_id";
            final String SIM_NUMBER = "number";

            Uri uri = Uri.parse(SIM_INFO_CONTENT_URI);

            // query may return null when no provider answers this URI, and the null check then
            // leaves the list empty.
            Cursor mCursor = context.getContentResolver().query(uri, new String[]
                    {SIM_ID, SIM_SIM_ID, SIM_ICC_ID, SIM_DISPLAY_NAME, SIM_NUMBER}, "sim_id >= 0", null,
                    null);
            if (mCursor != null) {
                try {
                    // getColumnIndex gives -1 for a missing column, so the getter then throws; the
                    // outer catch returns the rows collected so far.
                    while (mCursor.moveToNext()) {
                        String icc = mCursor.getString(mCursor.getColumnIndex(SIM_ICC_ID));
                        String name = mCursor.getString(mCursor.getColumnIndex(SIM_DISPLAY_NAME));
                        int simId = mCursor.getInt(mCursor.getColumnIndex(SIM_SIM_ID));
                        int id = mCursor.getInt(mCursor.getColumnIndex(SIM_ID));
                        String number = mCursor.getString(mCursor.getColumnIndex(SIM_NUMBER));
                        SimInfo simInfo = new SimInfo();
                        simInfo.iccid = icc;
                        simInfo.simId = simId;
                        simInfo.displayName = name;
                        simInfo.number = number;
                        simInfos.add(simInfo);
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    mCursor.close();
                }
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return simInfos;
    }

    //MAC地址
    public static String getMAC(final Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Either step can yield null, with no Wi-Fi service or no connection info, and the method
        // then returns null rather than "".
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());

        return (null != wifiInfo ? wifiInfo.getMacAddress() : null);
    }

    // 取APP的签名证书MD5的值
    public static String getAppMD5(Context context, String pkgName) {
        // Empty package name, null package name or null context returns "" before any lookup. The
        // SHA helpers below use the same guard.
        if (pkgName == null || pkgName.equals("") || context == null) {
            return "";
        }
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            // Only the first signer is hashed. An unknown package or an empty signature array
            // throws, and the catch turns that into "".
            Signature sign = signs[0];
            return MD5.getMessageDigest(sign.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("getAppMD5", e.getMessage(), e);
            return "";
        }
    }

    // 取APP的签名证书SHA256的值
    public static String getAppSHA256(Context context, String pkgName) {
        if (pkgName == null || pkgName.equals("") || context == null) {
            return "";
        }
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            Signature sign = signs[0];
            // The DER bytes of the certificate are hashed, and the hex text is built with ":"
            // passed as the separator.
            byte[] sha256 = HashUtil.getDigestBytes(sign.toByteArray(), "SHA-256");
            return HexStringConvert.parseByte2HexStrWithSplit(sha256, ":");
        } catch (Exception e) {
            Log.e("getAppSHA256", e.getMessage(), e);
            return "";
        }
    }

    // 取APP的签名证书SHA1的值
    public static String getAppSHA1(Context context, String pkgName) {
        if (pkgName == null || pkgName.equals("") || context == null) {
            return "";
        }
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            Signature sign = signs[0];
            // Same steps as getAppSHA256, with "SHA1" as the algorithm name.
            byte[] sha1 = HashUtil.getDigestBytes(sign.toByteArray(), "SHA1");
            return HexStringConvert.parseByte2HexStrWithSplit(sha1, ":");
        } catch (Exception e) {
            Log.e("getAppSHA256", e.getMessage(), e);
            return "";
        }
    }

    /**
     * 获取本应用的包名
     */
    public static String getSelfPkgName(final Context context) {
        String pkgName = "";
        try {
            PackageManager pkm = context.getPackageManager();
            // Returns "" only if reading the package name throws.
            pkgName = context.getPackageName();
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return pkgName;
    }

    /**
     * 判断当前应用程序处于Debug状态还是处于Release状态
     */
    public static boolean isDebugMode(final Context context) {
        // Tests the FLAG_DEBUGGABLE bit of this app's own ApplicationInfo; the bit is set when the
        // app is built debuggable.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * 判断是否支持openMobile
     *
     * @param context
     * @return
     */
    public static boolean isOpenMobileApiSupport(Context context) {
        try {
            // Reads the shared library files of this app's own package. With none listed the array
            // can be null, and the loop's NullPointerException is caught, giving false.
            String[] systemSharedLibraryNames = context.getPackageManager().getApplicationInfo(context.getApplicationInfo().packageName, PackageManager.GET_SHARED_LIBRARY_FILES).sharedLibraryFiles;
            for (String lib : systemSharedLibraryNames) {
                // This is a substring match, so any path that contains the library name counts.
                if (lib.contains("org.simalliance.openmobileapi")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
        return false;
    }

}
