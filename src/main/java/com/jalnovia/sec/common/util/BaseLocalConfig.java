/*
 * Holds process-wide paths and flags as mutable static fields whose defaults point under
 * /sdcard/common. initSDDir must run before anything copies these strings. It names the project
 * folder after the last segment of the package name and places the main and log folders under the
 * app's cache directory. The other folders go under external storage, and it also creates the
 * folders and records the debug flag and screen density.
 */
package com.jalnovia.sec.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BaseLocalConfig {
    public static boolean isDebugMode = false;
    public final static String $_SPLIT = "\\$";
    public final static String CR = System.getProperty("line.separator");
    private static String DIR_NAME = "/common"; //程序包名的最后一段
    public static String DEAFULT_DIR = "/sdcard" + DIR_NAME; //工程相关目录（如log等）
    public static String DEAFULT_LOG_DIR = DEAFULT_DIR + "/loclog"; //日志存放目录
    public static String DEAFULT_DIR_UPDATE = DEAFULT_DIR + "/update"; //相关更新文件存放目录
    public static String DEAFULT_DIR_IMAGE = DEAFULT_DIR + "/image"; //（如摄像头拍照临时存储目录）
    public static String DEAFULT_DIR_AUDIO = DEAFULT_DIR + "/audio"; //（如录音存放目录）
    public static String DEAFULT_DIR_BAIDUMAP = DEAFULT_DIR + "/baidumap"; //百度地图相关数据存放目录
    public static String DEAFULT_DIR_BAIDUMAP_FORDER = "baidumap"; //百度地图相关数据存放目录名

    public static String BUGLY_APPID = "";
    public static String BUGLY_APPKEY = "";

    public static int SLASH_TIME_INMIL = 0; //启动页时间(ms)
    public static float density = 2; //屏幕密度
    /**
     * Returns the part after the last dot, so com.example.demo gives demo; with no dot, offset -1
     * makes substring(0) return the whole name.
     */
    private static String getLastDocPackageName(String packageName) {
        String retStr = packageName;
        try {
            int offset = retStr.lastIndexOf(".");
            retStr = retStr.substring(offset + 1);
        }  catch (Exception e) {

        }
        return retStr;
    }

    public static void initDebugValue(Context context) {
        // Only sets SLASH_TIME_INMIL to 0 in debug mode; otherwise the current value stays.
        if (PhoneInfoUtil.isDebugMode(context)) {
            SLASH_TIME_INMIL = 0;
        }
    }

    public static void initSDDir(Context context) {
        try {
            // Renames only while the default is still in place, so a second call keeps the name
            // chosen by the first.
            if (DIR_NAME.equals("/common")) {
                String packageName = context.getPackageName();
                DIR_NAME = getLastDocPackageName(packageName);
                if (!DIR_NAME.startsWith("/")) {
                    DIR_NAME = "/" + DIR_NAME;
                }
            }
            // Tries the external cache, then the internal cache, then the external storage root.
            // For package com.example.demo with an external cache this gives <cache>/demo and
            // <cache>/demo/loclog.
            File cacheFile = context.getExternalCacheDir();
            if (cacheFile == null) {
                if (context.getCacheDir() != null) {
                    DEAFULT_DIR = context.getCacheDir().getAbsolutePath() + DIR_NAME;
                } else {
                    DEAFULT_DIR = Environment.getExternalStorageDirectory().getPath() + DIR_NAME;
                }
            } else {
                DEAFULT_DIR = cacheFile.getAbsolutePath() + DIR_NAME;
            }
            DEAFULT_LOG_DIR = DEAFULT_DIR + "/loclog";
            mkDirs(DEAFULT_DIR);
            mkDirs(DEAFULT_LOG_DIR);
        } catch (Exception e) {
        }

        // Runs in its own try, so a failure above still lets these folders be set; they always sit
        // under the external storage root, never the cache.
        try {
            String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_NAME;
            DEAFULT_DIR_UPDATE = externalDir + "/update";
            DEAFULT_DIR_IMAGE = externalDir + "/image";
            DEAFULT_DIR_AUDIO = externalDir + "/audio";
            DEAFULT_DIR_BAIDUMAP = externalDir + "/baidumap";
            mkDirs(DEAFULT_DIR_UPDATE);
            mkDirs(DEAFULT_DIR_IMAGE);
            mkDirs(DEAFULT_DIR_AUDIO);
            mkDirs(DEAFULT_DIR_BAIDUMAP);
        } catch (Exception e) {

        }
        //初始化是否为debug模式
        isDebugMode = PhoneInfoUtil.isDebugMode(context);
        density = context.getResources().getDisplayMetrics().density; //屏幕密度
    }

    private static void mkDirs(String dirPath) {
        try {
            File tempFile = new File(dirPath);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
        } catch (Exception e) { }
    }

}
