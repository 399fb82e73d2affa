/*
 * Builds a 32-byte SM3 digest for a user string in two passes and returns it as 64 hex digits. The
 * first pass hashes a fixed hex prefix followed by the value from ZBSimUtil getPublicKeyValue. The
 * second hashes that first digest followed by the hex form of the user string.
 */
package app.sim;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;

import app.crypto.FileLogger;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

public class SignatureHelper {


    public static String computeSign(String userInfo) {
        String key = "008031323334353637383132333435363738" + "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC" + "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93" + "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7" + "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0" + ZBSimUtil.getInstance().getPublicKeyValue();


        // The prefix plus the public key value must form even-length hex, because the whole string
        // is parsed to bytes before hashing.
        byte[] byteKey = HexStringConvert.parseHexStr2Byte(key);

        byte[] hash = SM3Digest.hash(byteKey);

        FileLogger.getInstance().info("getsign方法 key " + key);
        FileLogger.getInstance().info("getsign方法 hash " + hash.length);
        String hashtohex = SimBaseUtil.bytes2HexStr(hash);

        FileLogger.getInstance().info("getsign方法 hashtohex " + hashtohex);


        String infotohex = SimBaseUtil.str2HexStr(userInfo);
        FileLogger.getInstance().info("getsign方法 infotohex length " + infotohex.length());


        // Joining the two hex strings before one parse puts the message bytes right after the 32
        // digest bytes.
        String key2 = hashtohex + infotohex;
        byte[] hash1 = SM3Digest.hash(HexStringConvert.parseHexStr2Byte(key2));
        FileLogger.getInstance().info("getsign方法 key2 length " + key2.length());

        FileLogger.getInstance().info("getsign方法 hash1 " + hash1.length);
        String signtohex = SimBaseUtil.bytes2HexStr(hash1);
        FileLogger.getInstance().info("getsign方法 要签名的数据做完hash之后的值signtohex length " + signtohex.length());

        // The 64 hex digits fit the 0x20-byte data field that buildAuthWithHash declares.
        return signtohex;

    }
}
