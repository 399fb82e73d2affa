/*
 * Turns strings into lowercase hex digests. EncryptSHA256 hashes the UTF-8 bytes with the named
 * algorithm and formats them through bytes2Hex, and md5EncryptUtils does the same for MD5 with its
 * own loop.
 */
package com.jalnovia.sec.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    public static String EncryptSHA256(String message,String digestAlgorithm) {
        byte[] rawStr;
        try {
            rawStr = message.getBytes(StandardCharsets.UTF_8);

            // new MessageDigest
            MessageDigest messageDigest;
            String algorithm;
            // A null or empty name falls back to SHA-256; an unknown name makes the method return
            // null.
            if(digestAlgorithm==null||digestAlgorithm.equals("")){
                 algorithm = "SHA-256";
            }else{
                 algorithm = digestAlgorithm;
            }
            messageDigest = MessageDigest.getInstance(algorithm);
            // Calculated update
            messageDigest.update(rawStr);
            // output digest
            return bytes2Hex(messageDigest.digest());

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String bytes2Hex(byte[] bts){
        String des = "";
        String tmp = null;
        for(int i=0;i<bts.length;i++){
            // Masking with 0xFF turns a negative byte into 0..255, so -1 gives ff, and a single
            // digit is padded, so 10 gives 0a; a 32-byte SHA-256 digest becomes 64 characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if(tmp.length()==1){
                des+= "0";
            }
            des += tmp ;
        }
        return des;
    }

    public static void main(String []args){
        String message = "张三";
        String test=EncryptSHA256(message,"");
        System.out.println(test);
    }

    // MD5加密，生成一个32位的16进制数
    public static String md5EncryptUtils(String str) {
        String s = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            byte[] digest = md5.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                int n = b & 0xff;
                String s1 = Integer.toHexString(n);
                if (s1.length() == 1) {
                    sb.append("0");
                }
                sb.append(s1);
            }
            s = sb.toString();
            return s;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; it returns the empty string set above, unlike
        // EncryptSHA256, which returns null.
        return s;

    }
}
