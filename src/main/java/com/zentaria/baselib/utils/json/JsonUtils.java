package com.zentaria.baselib.utils.json;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class JsonUtils {

    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    public static final Gson gson = new Gson();

    public static String toJson2(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson2(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * An empty or null text gives an empty list.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        // Gson returns null for null or empty input, which is handled below.
        T[] array = gson.fromJson(json, clazz);
        if (array == null) {
            return new ArrayList<>();
        }
        // The array is copied into an ArrayList so callers can add and remove items; Arrays.asList
        // alone has a fixed size.
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * The query parameters of the uri as one JSON object, or "" when it has none.
     */
    public static String uriToJson(Uri uri) {
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || names.isEmpty()) {
            return "";
        }
        JsonObject object = new JsonObject();
        for (String name : names) {
            // When a name repeats in the query, only its first decoded value is kept.
            object.addProperty(name, uri.getQueryParameter(name));
        }
        return object.toString();
    }
}
