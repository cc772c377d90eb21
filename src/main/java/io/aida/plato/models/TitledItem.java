/*
 * A calendar category read from JSON. The title must be present, and the image URL is stored as
 * the parser returns it, with no null check.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class TitledItem extends JsonModel implements CalendarCategory {

    private final String imageUrl;
    private final String title;

    public TitledItem(JSONObject json) {
        super(json.toString());
        title = JsonParser.INSTANCE.getString(json, "title");
        // A missing title throws NullPointerException.
        Objects.requireNonNull(title);
        imageUrl = JsonParser.INSTANCE.getString(json, "image_url");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
