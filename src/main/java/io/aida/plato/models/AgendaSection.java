package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import q.z.d.j_2;

public final class AgendaSection extends RankedModel<AgendaSection> {
    private final Segment group;
    private final int position;
    private final String title;
    private final String id;
    private final boolean searchOnly;

    /**
     * title falls back to the group's name when the q.e0.g_2.j check on the raw title holds.
     */
    public AgendaSection(JSONObject json) {
        super(json.toString());
        j_2.e(json, "json");
        j_2.d(json.toString(), "json.toString()");
        // A missing group becomes a Segment built from an empty object, so getGroup() never
        // returns null.
        this.group = new Segment(JsonParser.parser.optObject(json, "group", new JSONObject()));
        this.position = JsonParser.parser.optInt(json, "position", 0);
        if (q.e0.g_2.j(JsonParser.parser.optString(json, "title", ""))) {
            this.title = this.group.getName();
        } else {
            this.title = JsonParser.parser.optString(json, "title", "");
        }
        String s = JsonParser.parser.getString(json, "id");
        j_2.c(s);
        this.id = s;
        this.searchOnly = JsonParser.parser.optBoolean(json, "is_search_only", false);
    }

    public final Segment getGroup() {
        return this.group;
    }

    public final boolean isSearchOnly() {
        return this.searchOnly;
    }

    /**
     * Ranking uses position, which is 0 when absent.
     */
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

}
