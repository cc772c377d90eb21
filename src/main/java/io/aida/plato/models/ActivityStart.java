/*
 * Builds an immutable record from a JSON object, keeping the raw JSON text through the superclass
 * and reading an id and a start time. A missing id becomes an empty string, and a missing start
 * time becomes the moment the constructor runs.
 */
package io.aida.plato.models;

import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;

import io.aida.plato.util.json.JsonParser;

public final class ActivityStart extends JsonModel {

    private final ZonedDateTime startedAt;

    private final String id;

    public ActivityStart(JSONObject json) {
        super(json.toString());
        id = JsonParser.INSTANCE.getStringOrDefault(json, "id", "");
        startedAt = JsonParser.INSTANCE.getDateTime(json, "started_at", ZonedDateTime.now());
    }

    public final ZonedDateTime getStartedAt() {
        return startedAt;
    }

    public final String getId() {
        return id;
    }
}
