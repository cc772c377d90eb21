/*
 * Reads a mention span from JSON: integer start and end indexes, plus the mentioned user's id,
 * which defaults to an empty string. getStart and getEnd return the same values as getStartIndex
 * and getEndIndex.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class MentionRange extends JsonModel {

    private final int endIndex;
    private final int startIndex;
    private final String userId;

    public MentionRange(JSONObject json) {
        super(json.toString());
        Integer endIndex = JsonParser.INSTANCE.getInteger(json, "end_index");
        // Both indexes are required. A missing one throws NullPointerException here, before it is
        // unboxed into the int field.
        Objects.requireNonNull(endIndex);
        this.endIndex = endIndex;
        Integer startIndex = JsonParser.INSTANCE.getInteger(json, "start_index");
        Objects.requireNonNull(startIndex);
        this.startIndex = startIndex;
        userId = JsonParser.INSTANCE.getStringOrDefault(json, "user_id", "");
    }

    public final int getEndIndex() {
        return endIndex;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final String getUserId() {
        return userId;
    }

    public final int getStart() {
        return getStartIndex();
    }

    public final int getEnd() {
        return getEndIndex();
    }
}
