/*
 * Shares one Gson instance. fromJson returns null both for malformed JSON and when Gson itself
 * gives null, as it does for null or empty input, so callers check for null in either case.
 */
package com.ixravan.yundlan.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson 封装：解析失败返回 null
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
