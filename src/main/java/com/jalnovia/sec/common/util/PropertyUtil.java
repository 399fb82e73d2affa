/*
 * Loads a java.util.Properties object from a file in the app's assets. Failures are logged and
 * give back whatever was loaded, which is empty when the file could not be opened.
 */
package com.jalnovia.sec.common.util;

import android.content.Context;

import com.jalnovia.sec.common.log.CLog;

import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {

    /**
     * 读取指定Asset文件，构建成Properties对象
     *
     * @param mContext
     * @param fileName
     * @return
     */
    public static Properties getAssetProperties(Context mContext, String fileName) {
        Properties props = new Properties();
        // try-with-resources closes the asset stream whether load succeeds or fails.
        try (InputStream in = mContext.getAssets().open(fileName)) {
            props.load(in);
        } catch (Exception e) {
            CLog.e("PropertyUtil", e.getMessage(), e);
        }
        // Properties.load adds entries as it reads, so a failure part-way can leave some entries
        // present.
        return props;
    }

}
