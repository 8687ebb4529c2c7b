/*
 * Wraps one shared Gson instance, used both to write objects as JSON and to read JSON into a given
 * class.
 */
package com.sina.pas.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonHelper {
    private static final Gson sGson = new Gson();

    public static String toString(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Returns null for empty or malformed JSON.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A JSON null literal also comes back as null from Gson, so callers cannot tell it
            // apart from a parse failure.
            return sGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
