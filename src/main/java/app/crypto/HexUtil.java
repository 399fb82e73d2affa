/*
 * Converts bytes to upper-case hex, two characters per byte, and converts an int to the hex of its
 * low two bytes.
 */
package app.crypto;

import java.nio.ByteBuffer;

public class HexUtil {
    /**
     * 二进制转为hex格式字符串
     */
    public static String toHexString(byte[] data) {
        // Null or empty input gives null, not an empty string.
        if (data == null || data.length <= 0)
            return null;
        String HEX = "0123456789ABCDEF";
        char[] hexChars = HEX.toCharArray();

        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {
            sb.append(hexChars[(data[i] & 0xF0) >> 4]);
            sb.append(hexChars[data[i] & 0x0F]);
        }
        return sb.toString().trim();
    }

    public static String intToHex(int i){
        String s = HexUtil.toHexString(intToBytes(i));
        // Keeps the last four of eight digits; for example, 300 is 0000012C and gives 012C.
        return s.substring(4);
    }

    public static byte[] intToBytes(int i) {
        return ByteBuffer.allocate(4).putInt(i).array();
    }

}
