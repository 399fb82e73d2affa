/*
 * Two string helpers: an empty check that does not trim, and removal of all whitespace.
 */
package com.jalnovia.sec.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Describe 字符串工具类
 */
public class StringToolsUtils {

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isNullOrEmpty(String str) {
        // Whitespace is not trimmed, so " " is neither null nor empty here.
        return str == null || str.isEmpty();
    }

    /**
     * 判断字符串存在空行、换行、制表符或回车符，并将其去除
     *
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s* already matches spaces, tabs, CR and LF, so every whitespace character is
            // removed, not only line breaks: "a b\tc\n" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        // null input gives "" rather than null.
        return dest;
    }


}
