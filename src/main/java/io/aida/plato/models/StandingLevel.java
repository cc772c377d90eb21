/*
 * Represents one ranked level parsed from JSON, with id, title, color, image URL and position, and
 * rank() returns the position for RankedModel. The id and title are required, and the color falls
 * back to a fixed hex string.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class StandingLevel extends RankedModel<StandingLevel> {
    private final String colorHex;
    private final String itemId;
    private final String imageUrlValue;
    private final String itemTitle;
    private final int position;

    public final String getColor() {
        return this.colorHex;
    }

    @Override
    public int rank() {
        return this.position;
    }

    public final String getId() {
        return this.itemId;
    }

    public final String getImageUrl() {
        return this.imageUrlValue;
    }

    public final String getTitle() {
        return this.itemTitle;
    }

    public StandingLevel(JSONObject json) {
        super(json.toString());
        String id = JsonParser.INSTANCE.getString(json, "id");
        // A missing id or title throws NullPointerException, so every level has both.
        Objects.requireNonNull(id);
        this.itemId = id;

       String title = JsonParser.INSTANCE.getString(json, "title");
        Objects.requireNonNull(title);

        this.itemTitle = title;
        // When "color" is absent, this fixed hex string is used, so a missing key still yields a
        // color.
        this.colorHex = JsonParser.INSTANCE.getStringOrDefault(json, "color", "#9B1C31");
        this.imageUrlValue = JsonParser.INSTANCE.getString(json, "image_url");
        // A missing position becomes 0, so levels without one tie in rank.
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
    }
}
