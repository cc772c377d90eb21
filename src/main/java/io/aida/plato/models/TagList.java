/*
 * Builds a list of Tag objects from a JSON array in array order. An element the parser returns as
 * null throws NullPointerException.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import io.aida.plato.util.json.JsonParser;

public final class TagList extends ArrayList<Tag> {
    public TagList() {
    }

    public TagList(JSONArray tags) {
        for (int i = 0; i < tags.length(); i++) {
            add(new Tag(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(tags, i))));
        }
    }
}
