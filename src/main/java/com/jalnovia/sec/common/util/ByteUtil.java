/*
 * Small byte-array helpers for building debug text and copying a slice.
 */
package com.jalnovia.sec.common.util;

public final class ByteUtil {
	
	/**
	 * 将Byte数组中各字节的十进制值依次拼接成字符串
	 * @param data 直接传递读取到的Byte Array 数据
	 * @return 拼接结果，data为null时返回"null"
	 */
	public static String printByteArray(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		// Values are signed and joined without separators, so {1, -2, 30} prints as 1-230.
		for (int i=0;i<data.length;++i) {
			sb.append(data[i]);
			 
		}
		 
		return sb.toString();
	}
	/**
     * Copies length bytes of original beginning at start.
     * @param original the original data
     * @param start index to start
     * @param length the length
     * @return subset of data
     */
    public static byte[] subBytes(byte[] original, int start, int length) {
        // There is no bounds check here: start + length past the end throws
        // ArrayIndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
        byte[] result = new byte[length];
        for (int i = 0; i < length; ++i) {
            result[i] = original[start + i];
        }
        return result;
    }
}
