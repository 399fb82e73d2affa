/*
 * Provides emptiness checks for strings, lists, byte arrays and string arrays, where null always
 * counts as empty.
 */
package com.jalnovia.sec.common.util;

import java.util.List;

/**
 * 参数校验工具类
 */
public final class ParamsEmptyChecker {

    /**
     * 单个字符串是否为空
     * @param param 字符串
     * @return true空,false有效字符串
     */
    public static boolean isEmpty(String param){
        if(param == null || param.length() == 0){
            return true;
        }
        return false;
    }

    /**
     * 判断集合是否为空
     * @param list List
     * @return true空,false有效字符串
     */
    public static boolean isEmpty(List<?> list){
        // Only the first element is inspected: a null first element is empty, and a String first
        // element is judged by its own length. For example, ["", "a"] is empty but ["a", ""] is
        // not. A first element of any other type makes the list non-empty.
        if(list == null || list.size() == 0 || list.get(0) == null){
            return true;
        }

        //判断首个元素是否是字符串
        Object first = list.get(0);
        if(first instanceof String){
            return isEmpty((String) first);
        }
        return false;
    }

    public static boolean isEmpty(byte[] content){
        if(content == null || content.length == 0){
            return true;
        }
        return false;
    }

    /**
     * 判断字符串数组是否为空
     * @param params String数组
     * @return true空,false有效字符串
     */
    public static boolean isEmpty(String... params){
        // Returns true if any element is null or empty. A call with no arguments passes an empty
        // array and returns false.
        if(params == null){
            return true;
        }

        for(String content : params){
            if(isEmpty(content)){
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args){
        // Prints false, false, then true, because the third call contains a null element.
        System.out.println(isEmpty("a"));
        System.out.println(isEmpty("a","b"));
        System.out.println(isEmpty("a", "b", null));
    }
}
