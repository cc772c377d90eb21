/*
 * Wraps a JSON object that must carry a period string. It keeps both the object's text and the
 * JSONObject itself.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class PeriodRecord extends JsonModel {

    private final JSONObject json;


    public PeriodRecord(JSONObject jsonObject) {
        super(jsonObject.toString());

        this.json = jsonObject;
        // "period" is required
        Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "period"));
    }

    /**
     * Returns the same JSONObject passed to the constructor, so changes made through it are seen
     * by everyone holding this record.
     */
    public JSONObject getJson2() {
        return json;
    }
}
