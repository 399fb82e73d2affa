/*
 * Converts bytes to two-digit uppercase hex text and converts hex text back to bytes. The
 * encryption helpers use it to show keys, digests and ciphertext as strings and to parse hex keys
 * and data. Every byte always becomes exactly two characters, so the output is twice as long as
 * the input.
 */
package com.jalnovia.sec.common.encrypt;

public class HexStringConvert {

    public static String parseByte2HexStr(byte buf) {
        try {
            StringBuffer sb = new StringBuffer();
            // Masking with 0xFF maps a negative byte into 0..255, so (byte)-1 gives "ff" and not
            // "ffffffff".
            String hex = Integer.toHexString(buf & 0xFF);
            // A one-digit result gets a leading zero, so 0x0A becomes "0A" and every byte keeps a
            // width of two.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseByte2HexStr(byte buf[]) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < buf.length; i++) {
                String hex = Integer.toHexString(buf[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex.toUpperCase());
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null separator acts as no separator.
     */
    public static String parseByte2HexStrWithSplit(byte[] buf, String strSplit) {
        if (strSplit == null) {
            strSplit = "";
        }
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < buf.length; i++) {
                String hex = Integer.toHexString(buf[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                // The separator goes only between bytes, so {0x01, 0xAB} with ":" gives "01:AB",
                // with no leading or trailing separator.
                if (i != 0) {
                    sb.append(strSplit);
                }
                sb.append(hex);
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each pair of characters becomes one byte, high digit first: "1A" gives 1*16+10 = 26. A
     * trailing odd character is ignored, and any non-hex character makes parseInt throw, so the
     * method returns null.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        try {
            // Empty input returns null, not an empty array.
            if (hexStr.length() < 1)
                return null;
            byte[] result = new byte[hexStr.length() / 2];
            for (int i = 0; i < hexStr.length() / 2; i++) {
                int value = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16) * 16 + Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) value;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

}
