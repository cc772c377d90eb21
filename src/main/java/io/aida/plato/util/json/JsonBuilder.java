/*
 * Holds one JSONObject that every put writes into and that build returns unchanged. The typed put
 * methods box their value and pass it to put, which turns org.json's checked JSONException into
 * IllegalArgumentException.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject step by step without checked exceptions. A null value is stored as
 * JSONObject.NULL, so the key is present with a JSON null.
 */
public class JsonBuilder {

    private final JSONObject json;

    public JsonBuilder() {
        this(new JSONObject());
    }

    /** Continues from an existing object; the builder writes into it. */
    public JsonBuilder(JSONObject json) {
        // A null object is replaced by a fresh one, so the first put does not fail.
        this.json = json == null ? new JSONObject() : json;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            // A plain org.json put removes the key when the value is null; JSONObject.NULL keeps
            // the key. A repeated key overwrites the earlier value.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // org.json rejects, for example, a null key or a NaN or infinite number; the message
            // names the key.
            throw new IllegalArgumentException("cannot put " + key, e);
        }
        return this;
    }

    public JsonBuilder add(String key, Object value) {
        return put(key, value);
    }

    public JsonBuilder putValue(String key, Object value) {
        return put(key, value);
    }

    public JsonBuilder putString(String key, String value) {
        return put(key, value);
    }

    public JsonBuilder putInt(String key, int value) {
        return put(key, value);
    }

    public JsonBuilder putLong(String key, long value) {
        return put(key, value);
    }

    public JsonBuilder putDouble(String key, double value) {
        return put(key, value);
    }

    public JsonBuilder putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public JsonBuilder putObject(String key, JSONObject value) {
        return put(key, value);
    }

    public JsonBuilder putJson(String key, JSONObject value) {
        return put(key, value);
    }

    public JsonBuilder putArray(String key, JSONArray value) {
        return put(key, value);
    }

    public JSONObject build() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
