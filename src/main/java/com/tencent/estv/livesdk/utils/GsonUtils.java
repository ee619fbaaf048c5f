/*
 * Serialises and parses with one static Gson. Only JsonParseException is caught and turned into
 * null.
 */
package com.tencent.estv.livesdk.utils;

import com.google.gson.JsonParseException;
import com.tencent.estv.http.gson.Gson;

import java.lang.reflect.Type;

/** JSON through the module's Gson; text that doesn't parse gives null. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Casting to Type selects the other overload, so both overloads share one error path.
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            // The message names the target type, such as class BaseResp, to show what failed to
            // parse.
            L.e("livesdk_GsonUtils", "not JSON of " + type + ": " + e.getMessage());
            return null;
        }
    }
}
