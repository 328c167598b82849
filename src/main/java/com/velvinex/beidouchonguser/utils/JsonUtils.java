/*
 * Wraps one shared Gson instance that turns objects into JSON and turns server or message JSON
 * back into typed objects.
 */
package com.velvinex.beidouchonguser.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson 封装：服务器应答解析与请求日志序列化
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Gson instances are thread-safe, so this one static instance serves all callers.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 按类型解析；内容不是合法 JSON 或与类型不符时返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            // Gson returns null for a null string without throwing, so callers must check the
            // result whether or not parsing failed.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }
}
