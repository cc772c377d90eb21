/*
 * Builds an announcement from a JSON object and keeps its title, content and position; rank()
 * hands that position to RankedModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class Announcement extends RankedModel<Announcement> {
    private final String content;
    private final int position;
    private final String title;

    public Announcement(JSONObject json) {
        super(json.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        String title = jsonParser.getString(json, "title");
        String content = jsonParser.getString(json, "content");
        // A missing "position" falls back to 0, so every announcement without one reports rank 0.
        int position = jsonParser.getInt(json, "position", 0);

        this.title = title;
        this.content = content;
        this.position = position;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Returns the stored position unchanged; for example, {"position": 3} gives rank 3.
     */
    @Override // io.aida.plato.models.RankedModel
    public int rank() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }
}
