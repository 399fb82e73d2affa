/*
 * Date helpers: day differences computed either from calendar fields or from millisecond spans,
 * current-time formatting with fixed or caller-given patterns, and re-parsing of date strings.
 * Each call builds its own Calendar or SimpleDateFormat, so no formatter is shared between
 * threads, and all of them use the default time zone and locale.
 */
package com.jalnovia.sec.common.util;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Describe 时间封装工具类
 */
public class TimeUtils {

    /**
     * 两个时间之间相差的天数
     * @param date1
     * @param date2
     * @return
     */
    public static int differentDays(Date date1, Date date2) {
        // Only the year and day-of-year fields are read, so the time of day is ignored: 23:59 to
        // 00:01 on the next day counts as 1.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) //不同年
        {
            int timeDistance = 0;
            // The loop adds the full length of each year from year1 up to, but not including,
            // year2, and it runs only when year1 is before year2.
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400, so 2000
                // is a leap year and 1900 is not.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) //闰年
                {
                    timeDistance += 366;
                } else {
                    //不是闰年
                    timeDistance += 365;
                }
            }

            // Example: the last day of a non-leap year (day 365) to the first day of the next (day
            // 1) gives 365 + (1 - 365) = 1.
            return timeDistance + (day2 - day1);
        } else {
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }

    }


    /**
     * 计算两个时间之间的相差天数
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        // 1000*60*60*24 = 86,400,000 fits in an int. Integer division truncates toward zero, so a
        // 23-hour span gives 0 and a span of minus 25 hours gives -1.
        int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
        return days;
    }


    /**
     * 获取当前系统时间
     *
     * @return 当前系统时间(yyyy-mm-dd hh24:mi:ss)
     */
    public static String getCurrentTime() {
        // A new SimpleDateFormat is made on every call because instances are not safe to share
        // across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * pattern must be a valid SimpleDateFormat pattern, or the constructor throws
     * IllegalArgumentException.
     */
    public static String getCurrentTime(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 获取当前系统日期
     *
     * @return 当前系统时间(yyyy-mm-dd)
     */
    public static String getCurDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(calendar.getTime());
        return dateString;
    }

    public static String getCurDate(String pattern) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String dateString = formatter.format(calendar.getTime());
        return dateString;
    }

    public static BigDecimal getCurrentTimeAsNumber() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        // yyyyMMddHHmmss gives 14 digits with the most significant field first, so comparing two
        // of these numbers orders them in time.
        BigDecimal bigDecimal = new BigDecimal(dateString);
        return bigDecimal;
    }

    /**
     * 将时间格式字符串按输入格式解析，再按输出格式转换为时间
     *
     * @param strDate
     * @return
     */
    public static Date stringToDate(String strDate, String inpattern, String outpattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(inpattern);
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition overload returns null on failure instead of throwing, and it ignores
        // any text after the parsed part.
        Date strtodate = formatter.parse(strDate, pos);
        String strDate2 = null;
        if (null != strtodate) {
            strDate2 = new SimpleDateFormat(outpattern).format(strtodate);
        }

        Date strtodate2 = null;
        if (null != strDate2) {
            // Formatting with outpattern and parsing again drops every field outpattern lacks:
            // with input "yyyy-MM-dd HH:mm:ss" and output "yyyy-MM-dd" the result is midnight of
            // that day. A failed first parse returns null.
            strtodate2 = new SimpleDateFormat(outpattern).parse(strDate2, new ParsePosition(0));
        }
        return strtodate2;
    }

    public static String Date2String(Date date, String outpattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(outpattern);
        String Date2String = formatter.format(date);
        return Date2String;
    }

    /**
     * 计算两个时间相差的天数。
     *
     * @return
     */
    public static int getIntervalDays(Date begin, Date end) {
        // A null date on either side returns -1 instead of throwing.
        if (null == begin || null == end) {
            return -1;
        }
        long intervalMilli = end.getTime() - begin.getTime();
        // Like differentDaysByMillisecond, whole 24-hour periods are counted and any remainder is
        // truncated, so end before begin gives a negative count.
        return (int) (intervalMilli / (24 * 60 * 60 * 1000));
    }


}
