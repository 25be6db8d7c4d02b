/*
 * Wraps one shared Gson instance for JSON conversion, and flattens an object's top-level fields
 * into a string-valued map for request parameters.
 */
package com.ixvalin.comlibrary.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class GsonUtils {
    private static Gson gson = new Gson();

    /**
     * 请求参数: bean 中不为 null 的字段
     */
    public static Map<String, Object> getQuestBody(Object obj) {
        Map<String, Object> map = new HashMap<>();
        // Gson leaves null fields out of the tree by default, so they never reach the map. Each
        // remaining value must be a JSON primitive because getAsString is called on it, and
        // numbers or booleans come back as their text.
        for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(obj).getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Null or empty json returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    public static String map2Json(Map<String, String> map) {
        return gson.toJson(map);
    }
}
