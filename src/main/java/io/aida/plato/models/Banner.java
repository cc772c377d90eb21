/*
 * Reads a banner's display fields, its image URL and title, from a JSON object once at
 * construction, while the full JSON text is passed to the JsonModel parent.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
public final class Banner extends JsonModel {

    private final String imageUrl;
    private final String title;

    public Banner(@NotNull JSONObject json) {
        super(json.toString());

        JsonParser.INSTANCE.getString(json, "id");
        imageUrl = JsonParser.INSTANCE.getString(json, "image_url");
        title = JsonParser.INSTANCE.getString(json, "title");
        JsonParser.INSTANCE.getInt(json, "points", 0);
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getTitle() {
        return title;
    }

}
