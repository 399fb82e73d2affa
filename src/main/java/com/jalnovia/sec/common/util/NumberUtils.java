/*
 * Produces random values from SecureRandom: an 8-digit decimal nonce, and uppercase hex strings of
 * a chosen length. It also provides a helper that copies a byte range.
 */
package com.jalnovia.sec.common.util;

import java.security.SecureRandom;

/**
 * 随机数的生成
 */
public class NumberUtils {

    /**
     * 获取8位的随机数
     * @return
     */
    public static Integer getNonce(){
        // Builds 8 random decimal digits and parses them, so leading zeros are dropped. For
        // example, "00123456" becomes 123456, and the result always lies between 0 and 99,999,999,
        // within int range.
        StringBuilder sb = new StringBuilder();
        SecureRandom rand = new SecureRandom();
        for(int i = 0; i < 8; i++)
            sb.append(rand.nextInt(10));
        return Integer.parseInt(sb.toString());
    }


    public static void main(String[] args){
        System.out.print(randomHexString(32));
    }

    /**
     * 指定长度的的随机数的生成
     * @param len
     * @return
     */
    public static String randomHexString(int len){
        try {
            StringBuffer result=new StringBuffer();
            SecureRandom rand = new SecureRandom();
            for(int i=0;i<len;i++){
                // Each pass appends one hex digit 0-f, so len 32 gives 32 characters; len 0 or
                // less gives an empty string.
                result.append(Integer.toHexString(rand.nextInt(16)));
            }
            return result.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        // Copies count bytes starting at begin; System.arraycopy throws if that range runs past
        // the end of src.
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

}
