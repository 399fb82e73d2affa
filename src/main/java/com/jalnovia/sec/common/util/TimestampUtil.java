/*
 * The current time as text, through TimeUtils.getCurrentTime.
 */
package com.jalnovia.sec.common.util;

/**
 * 时间戳
 */
public class TimestampUtil {

    public static String getTimeStamp() {
        // The default pattern gives 14 digits: year, month, day, hour, minute and second.
        return getTimeStamp("yyyyMMddHHmmss");
    }

    public static String getTimeStamp(String pattern) {
        return TimeUtils.getCurrentTime(pattern);
    }
}
