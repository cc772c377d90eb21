/*
 * Parses an id and title pair from JSON; the id is required, so a null from getString makes
 * construction throw, while the title gets an empty string as its default.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
public final class NamedItem extends JsonModel {

    private final String id;
    private final String title;

    public NamedItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        id = Objects.requireNonNull(JsonParser.INSTANCE.getString(jsonObject, "id"));
        title = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "title", "");
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }
}
