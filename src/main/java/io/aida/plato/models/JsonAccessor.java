/*
 * Keeps the given JSONObject by reference and forwards each getter to JsonParser with the caller's
 * key and default, so each read sees the object's current content, while the JsonModel parent
 * receives the text as it was at construction.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Wraps a json object in a way that's easier to access
 */
public final class JsonAccessor extends JsonModel {

    private final JSONObject json;

    public JsonAccessor(@NotNull JSONObject jsonObj) {
        super(jsonObj.toString());

        json = jsonObj;
    }

    public final boolean getBoolean(@NotNull String key, boolean defaultVal) {
        return JsonParser.INSTANCE.getBoolean(json, key, defaultVal);
    }

    public final int getInt(@NotNull String key, int defaultVal) {
        return JsonParser.INSTANCE.getInt(json, key, defaultVal);
    }

    public final JSONArray getArray(@NotNull String key) {
        return JsonParser.INSTANCE.getArray(json, key);
    }

    public final String getString(@NotNull String key, @NotNull String def) {
        return JsonParser.INSTANCE.getStringOrDefault(json, key, def);
    }
}
