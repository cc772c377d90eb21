/*
 * Wraps a JSONObject as a JsonModel: the parent gets the serialised text, and the object itself is
 * kept here for lookups of strings by key through JsonParser.
 */
package io.aida.plato.base;

import io.aida.plato.models.JsonModel;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public final class JsonBackedModel extends JsonModel {
    private final JSONObject json;

    public JsonBackedModel(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.json = jsonObject;
    }

    public final String getString(String key) {
        return JsonParser.INSTANCE.getString(this.json, key);
    }
}
