/*
 * Wraps one JSON object as a calendar category, keeping the whole JSON in the parent model and
 * pulling out a required title and an optional RSVP cap.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class EventCategory extends JsonModel implements CalendarCategory {
    private final String title;
    private final int maxRsvps;

    public EventCategory(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String s = JsonParser.INSTANCE.getString(json, "title");
        // A missing title makes checkNotNull throw, so construction fails rather than storing a
        // null title.
        Intrinsics.checkNotNull(s);
        this.title = s;
        JsonParser.INSTANCE.getString(json, "image_url");
        // -1 when max_rsvps is absent, so it differs from an explicit 0.
        this.maxRsvps = JsonParser.INSTANCE.getInt(json, "max_rsvps", -1);
    }

    public final int getMaxRsvps() {
        return this.maxRsvps;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

}
