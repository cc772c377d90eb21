/*
 * Wraps a reward JSON object, exposing its id, name, image URL and point value.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Reward extends JsonModel {
    private final String id;
    private final String imageUrl;
    private final String name;
    private final int points;

    public Reward(JSONObject json) {
        super(json.toString());

        Intrinsics.checkNotNullParameter(json, "json");
        // Absent keys fall back to an empty id, the name "users" and 0 points; image_url has no
        // default.
        this.id = JsonParser.INSTANCE.getStringOrDefault(json, "id", "");
        this.name = JsonParser.INSTANCE.getStringOrDefault(json, "name", "users");
        this.imageUrl = JsonParser.INSTANCE.getString(json, "image_url");
        this.points = JsonParser.INSTANCE.getInt(json, "points", 0);
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPoints() {
        return this.points;
    }

    public final String getId() {
        return this.id;
    }
}
