package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * One choice of a job form field that offers options: its id and the title shown for it.
 */
public final class FieldOption extends JsonModel {
    private final String id;
    private final String title;

    public FieldOption(JSONObject json) {
        super(json.toString());
        this.id = JsonParser.INSTANCE.getString(json, "id");
        this.title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }
}
