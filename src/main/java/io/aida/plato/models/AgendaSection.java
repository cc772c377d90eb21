/*
 * Builds an agenda section from one JSON object and hands the JSON text to RankedModel. It keeps a
 * Segment from "group" (an empty object when absent), a rank from "position", a title, a required
 * "id" and an "is_search_only" flag. rank() exposes position for ordering, and getSettings() reads
 * the "settings" object into a small Settings holder.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class AgendaSection extends RankedModel<AgendaSection> {
    private final Segment group;
    private final int position;
    private final String title;
    private final String id;
    private final boolean searchOnly;

    /**
     * title falls back to the group's name when the StringsKt.isBlank check on the raw title holds.
     */
    public AgendaSection(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");
        this.group = new Segment(JsonParser.INSTANCE.getObjectOrDefault(json, "group", new JSONObject()));
        // A missing position gives 0, so sections without one share rank 0.
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
        if (kotlin.text.StringsKt.isBlank(JsonParser.INSTANCE.getStringOrDefault(json, "title", ""))) {
            this.title = this.group.getName();
        } else {
            this.title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
        }
        String s = JsonParser.INSTANCE.getString(json, "id");
        // A missing id makes construction fail with an exception rather than leaving the field
        // null.
        Intrinsics.checkNotNull(s);
        this.id = s;
        this.searchOnly = JsonParser.INSTANCE.getBoolean(json, "is_search_only", false);
    }

    public final Segment getGroup() {
        return this.group;
    }

    public final boolean isSearchOnly() {
        return this.searchOnly;
    }

    @Override
    public int rank() {
        return this.position;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    /** The section's "settings" object (e.g. whether this connect group is the lounge). */
    public final Settings getSettings() {
        // Parses the model's string form on every call, so each call returns a fresh Settings. A
        // missing "settings" object yields lounge false.
        return new Settings(JsonParser.INSTANCE.getObjectOrDefault(JsonParser.INSTANCE.parseObject(toString()), "settings", new JSONObject()));
    }

    public static final class Settings {
        private final boolean lounge;

        Settings(JSONObject json) {
            this.lounge = json.optBoolean("is_lounge", false);
        }

        public boolean isLounge() {
            return this.lounge;
        }
    }
}
