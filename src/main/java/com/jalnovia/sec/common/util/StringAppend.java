/*
 * Joins strings with or without a separator, skipping null items, and returns "" for a null or
 * empty argument list.
 */
package com.jalnovia.sec.common.util;

public final class StringAppend {

    public static String join(String sep, String... args) {
        if (null == args || 0 >= args.length) {
            return "";
        }
        // A null separator is treated as "", so the result is then the same as joinDirect.
        String spliter = null == sep ? "" : sep;
        StringBuilder buffer = new StringBuilder();
        for (String item : args) {
            if (null != item) {
                // The separator is added after every kept item, and the final copy is cut off
                // below: join(",", "a", null, "b") builds "a,b," and returns "a,b".
                buffer.append(item).append(spliter);
            }
        }
        // When every item is null the buffer is empty and shorter than a non-empty separator, so
        // the else branch returns "".
        return (buffer.length() >= spliter.length() ? buffer.toString().substring(0,
                (buffer.length() - spliter.length())) : buffer.toString());
    }

    /**
     * Concatenates the non-null items with nothing between them; joinDirect("a", null, "b") gives
     * "ab".
     */
    public static String joinDirect(String... args) {
        if (null == args || 0 >= args.length) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (String item : args) {
            if (null != item) {
                buffer.append(item);
            }
        }
        return buffer.toString();
    }

}
