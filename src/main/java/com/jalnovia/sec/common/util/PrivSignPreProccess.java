/*
 * Computes an SM3 digest over the value that SM2.sm2GetZ derives from a public key and a fixed
 * user ID, followed by the caller's input, and returns it as hex text. The single public method
 * checks its inputs, decodes the hex public key as a point on the curve from SM2.Instance(),
 * hashes the two parts in order and logs the result to standard output. Every failure, including
 * the validation errors it throws itself, is caught and yields "".
 */
package com.jalnovia.sec.common.util;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm2.SM2;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import org.bouncycastle.math.ec.ECPoint;

public class PrivSignPreProccess {

    public static final String ENCODING = "UTF-8";

    /**
     * Treats null and whitespace-only text alike, so "  " counts as empty.
     */
    private static boolean isEmpty(String str) {
        if (str == null)
            return true;
        if (str.trim().length() == 0)
            return true;
        return false;
    }

    /**
     * The tag is ignored; the message goes only to standard output.
     */
    private static void log(String TAG, String log) {
        System.out.println(log);
    }

    /**
     * 预处理函数
     *
     * @param inputDigest
     * @param publicKeyHex
     * @return
     */
    public static String sm3WithPreProccess(byte[] inputDigest, String publicKeyHex) {

        try {
            if (isEmpty(publicKeyHex)) {
                throw new RuntimeException("公钥为空");
            }
            // A leading "04" marks an uncompressed point encoding, that is X and Y concatenated,
            // which decodePoint below expects.
            if (!publicKeyHex.startsWith("04")) {
                throw new RuntimeException("不是04开头的公钥");

            }
            // A null inputDigest throws a NullPointerException here, which is also caught and
            // returns "".
            if (inputDigest.length == 0) {
                throw new RuntimeException("原文为空");
            }
            //公钥转为X 坐标 Y坐标
            byte[] publicKey = HexStringConvert.parseHexStr2Byte(publicKeyHex);
            //根据国密标准配置ecc-key参数
            SM2 sm2 = SM2.Instance();
            ECPoint userKey = sm2.ecc_curve.decodePoint(publicKey);

            //SM3 Digest
            SM3Digest sm3 = new SM3Digest();
            // The user ID is the fixed ASCII text shown, encoded with ENCODING. The Z value must
            // be fed to SM3 before the input, and swapping the two updates gives a different
            // digest.
            byte[] z = sm2.sm2GetZ("1234567812345678".getBytes(ENCODING), userKey);
            sm3.update(z, 0, z.length);
            sm3.update(inputDigest, 0, inputDigest.length);
            // SM3 produces 32 bytes, so the hex result below has one 2-character pair per byte.
            byte[] sm3Digest = new byte[32];
            sm3.doFinal(sm3Digest, 0);

            String digestHex = HexStringConvert.parseByte2HexStr(sm3Digest);
            log("", "SM3预处理摘要值: " + digestHex);
            return digestHex;
        } catch (Exception e) {
            // Validation messages and other errors are only printed, and the caller sees the same
            // "" for every kind of failure.
            log("", e.getMessage());
        }
        return "";
    }

    public static void main(String[] args) {
    }

}
