/*
 * Parses a group from JSON into an id, a name and a colour string. The id is required: if the
 * parser yields null for it, construction throws NullPointerException, while the name and colour
 * default to empty strings.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class NamedGroup extends JsonModel {

    private final String name;

    private final String id;

    private final String color;

    public NamedGroup(JSONObject json) {
        super(json.toString());
        id = Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "id"));
        name = JsonParser.INSTANCE.getStringOrDefault(json, "name", "");
        color = JsonParser.INSTANCE.getStringOrDefault(json, "color", "");
    }

    public final String getColor() {
        return color;
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }
}
