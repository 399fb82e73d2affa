/*
 * Static helpers that read an APDU response hex string, whose last four characters are the status
 * word.
 */
package com.jalnovia.sec.common.apdu;

import com.jalnovia.sec.common.util.ParamsEmptyChecker;

public class APDUUtil {

    /**
     * apduresult是否为9000
     */
    public static boolean isAPDUSuccess(String apduResult) {
        // Only a response that is exactly "9000" counts, so "6F009000" or null gives false;
        // callers pass the status word from parseAPDUResultCode.
        if ("9000".equals(apduResult)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析APDU返回中的状态码,最后的4位就是状态码.例如,返回中的APDU是611E4F0F2589FC0015003000010000000000009000,那么最后的9000就是状态码(即APDU结果码)
     * @param apduResultCode APDU返回值
     * @return APDU指令执行后结果
     */
    public static String parseAPDUResultCode(String apduResultCode) {
        // Empty input or input shorter than four characters yields ""; for exactly "6A82" the
        // whole string is returned.
        if (ParamsEmptyChecker.isEmpty(apduResultCode) || apduResultCode.length() < 4) {
            return "";
        }
        return apduResultCode.substring(apduResultCode.length() - 4);
    }

    /**
     * 解析APDU返回的结果,最后的4位是状态码.例如,返回中的APDU是611E4F0F2589FC0015003000010000000000009000,那么除去最后的9000,前面的611E4F0F2589FC001500300001000000000000就是APDU结果
     * @param allResultCodeAndDesc APDU返回值
     * @return APDU指令执行后结果的详情
     */
    public static String parseAPDUResultDesc(String allResultCodeAndDesc) {
        // For a bare four-character status such as "9000" the result is "", the same as for
        // invalid input.
        if (ParamsEmptyChecker.isEmpty(allResultCodeAndDesc) || allResultCodeAndDesc.length() < 4) {
            return "";
        }
        return allResultCodeAndDesc.substring(0, allResultCodeAndDesc.length() - 4);
    }
}
