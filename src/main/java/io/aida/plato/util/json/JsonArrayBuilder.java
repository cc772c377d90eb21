/*
 * Wraps one JSONArray that every add appends to. build and toJsonArray both return that same
 * array, not a copy, so adds made after build still change it.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;

/** Builds a JSONArray by appending values (null is appended as JSONObject.NULL). */
public class JsonArrayBuilder {

    private final JSONArray array = new JSONArray();

    public JsonArrayBuilder add(Object value) {
        array.put(value == null ? org.json.JSONObject.NULL : value);
        return this;
    }

    public JsonArrayBuilder addObject(org.json.JSONObject value) {
        return add(value);
    }

    public JSONArray build() {
        return array;
    }

    public JSONArray toJsonArray() {
        return array;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
