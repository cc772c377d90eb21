/*
 * Wraps a JSON object as a model that keeps its serialized text and exposes only the id string,
 * read once at construction.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class IdentifiedRecord extends JsonModel {

    private final String id;


    public IdentifiedRecord(JSONObject json) {
        super(json.toString());

        id = JsonParser.INSTANCE.getString(json, "id");
        JsonParser.INSTANCE.getString(json, "name");
    }

    public String getId() {
        return id;
    }
}
