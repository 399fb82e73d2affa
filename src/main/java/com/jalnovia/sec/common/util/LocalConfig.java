/*
 * Holds the SDK's directory paths in mutable static fields. They start at a fixed default, and
 * initSDDir rebuilds them under the external storage root and creates each directory. Other code
 * reads these fields, so values read before initSDDir runs are the defaults. After initialisation,
 * the log directory ends in "/log" rather than the default "/loclog". Initialisation then sets
 * CLog's file level.
 */
package com.jalnovia.sec.common.util;

import android.content.Context;
import android.os.Environment;

import com.jalnovia.sec.common.log.CLog;

import java.io.File;

/**
 * 项目的配置参数
 */
public final class LocalConfig {
    /**
     * Platform line separator read from the system properties.
     */
    public static final String CR = System.getProperty("line.separator");

    // 默认的文件路径
    public static String DEAFULT_DIR = "/sdcard/cissblesdk";

    // 日志目录
    public static String DEAFULT_LOG_DIR = DEAFULT_DIR + "/loclog";
    // 下载目录
    public static String DEAFULT_DIR_UPDATE = DEAFULT_DIR + "/update";

    //调试版本的服务端assert的名字
    public static String SERV_CONFIG_DEBUG_ASSETNAME = "";
    //正式版的assets的名字
    public static String SERV_CONFIG_RELEASE_ASSETNAME = "";

    private static String UDUN_SERVER_PATH;

    private static final String DIR_NAME = "/cissblesdk";

    private static final String ENCODING = "UTF-8";



    /**
     * 初始化配置文件
     * @param ctx
     */
    public static void initSDDir(Context ctx) {

        // 创建默认的目录
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The base directory must be set first, because the log and update paths below are
            // built from it. If this step throws, those paths are derived from the previous
            // DEAFULT_DIR value.
            DEAFULT_DIR = path + DIR_NAME;
            mkDirs(DEAFULT_DIR);
        } catch (Exception e) {
            CLog.e("LocalConfig", "error when init dirs", e);
        }
        // 创建日志目录
        try {
            // Each directory has its own try block, so a failure here still lets the update
            // directory be attempted.
            DEAFULT_LOG_DIR = DEAFULT_DIR + "/log";
            mkDirs(DEAFULT_LOG_DIR);
        } catch (Exception e) {
            CLog.e("LocalConfig", "error when init dirs", e);
        }
        // 创建下载目录
        try {
            DEAFULT_DIR_UPDATE = DEAFULT_DIR + "/update";
            mkDirs(DEAFULT_DIR_UPDATE);
        } catch (Exception e) {
            CLog.e("LocalConfig", "error when init update dirs", e);
        }

        //写日志到文本里边
        CLog.setFileLevel(3);
    }

    /**
     * Creates the directory and any missing parents only when it is absent; the boolean result of
     * mkdirs is ignored and errors are logged, not thrown.
     */
    private static void mkDirs(String dir) {
        try {
            File diFile = new File(dir);
            if (!diFile.exists()) {
                diFile.mkdirs();
            }
        } catch (Exception e) {
            CLog.e("LocalConfig", "error when mk dirs" + dir, e);
        }
    }
}
