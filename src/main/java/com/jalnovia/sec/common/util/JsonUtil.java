/*
 * Routes every JSON conversion through one shared Gson instance. It is built once in the static
 * initializer with ByteArrayToHexTypeAdapter registered for byte[] and its subtypes, so all
 * methods here treat byte arrays the same way. The list helper builds a runtime ParameterizedType
 * so that Gson knows the element class.
 */
package com.jalnovia.sec.common.util;

import com.jalnovia.sec.common.gson.ByteArrayToHexTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * json转换封装
 */
public class JsonUtil {

    private static Gson sGson ;

    static {
        sGson = new GsonBuilder()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToHexTypeAdapter())
                .create();
    }

    //把json字符串转换成为对象
    public static <T> T fromJson(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    //把json字符串转换成为对象
    public static <T> T fromJson(String json, Type type) {
        return sGson.fromJson(json, type);
    }


    //把泛型列表，json转换成为对象
    public static <T> List<T> fromJsonToList(String json, Class<T> clazz) {
            // A Class<T> alone loses the element type through erasure, so Gson would fill a raw
            // List with its own map objects. Passing List<clazz> makes it build real T elements.
            ParameterizedTypeImpl type = new ParameterizedTypeImpl(clazz);
            return sGson.fromJson(json, type);
    }

    //对象转换成为json格式
    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Describes List<clazz>: the raw type is List, the single type argument is the stored class,
     * and there is no owner because List is a top-level type.
     */
    public static class ParameterizedTypeImpl implements ParameterizedType {
        public Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        public Type getRawType() {
            return List.class;
        }

        public Type getOwnerType() {
            return null;
        }
    }

}
