/*
 * Converts an int into four big-endian bytes, and parses strings in a given radix, returning 0
 * whenever parsing fails.
 */
package com.jalnovia.sec.common.util;

import java.nio.ByteBuffer;

/**
 * 整形的格式转换
 */
public class Ints {

    public static byte[] toByteArrays(int num){
        return ByteBuffer.allocate(4).putInt(num).array();
    }

    public static int toInt(String str, int radix){

        try{
            return Integer.parseInt(str, radix);
        }catch(Exception e){

        }
        return 0;
    }

}
