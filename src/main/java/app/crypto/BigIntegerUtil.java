/*
 * Renders a BigInteger as hex without the leading zero byte that Java adds to positive values
 * whose top bit is set; for example, 128 has bytes 00 80 and becomes "80".
 */
package app.crypto;

import com.jalnovia.sec.common.encrypt.HexStringConvert;

import java.math.BigInteger;

public class BigIntegerUtil {
    public static String bigIntegerToHex(BigInteger bigInteger) {
        byte[] btmp = bigInteger.toByteArray();
        if (btmp[0] == 0) {
            byte temp[] = new byte[btmp.length - 1];
            System.arraycopy(btmp, 1, temp, 0, btmp.length - 1);
            btmp = temp;
        }
        return HexStringConvert.parseByte2HexStr(btmp);
    }
}
