/*
 * Wraps a label JSON object and exposes its "title" and "color" strings, keeping the raw JSON
 * through JsonModel.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Label extends JsonModel {
    private final String title;
    private final String color;

    public Label(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.title = JsonParser.INSTANCE.getString(jsonObject, "title");
        JsonParser.INSTANCE.getString(jsonObject, "id");
        this.color = JsonParser.INSTANCE.getString(jsonObject, "color");

    }

    public final String getColor() {
        return this.color;
    }

    public final String getTitle() {
        return this.title;
    }
}
