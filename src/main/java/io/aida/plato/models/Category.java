/*
 * Reads a category JSON object into an id, which must be present, and a title, and passes the JSON
 * text on to JsonModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class Category extends JsonModel {
    private final String id;
    private final String title;

    /**
     * Only id and title are kept. Unlike id, title is not passed through Intrinsics.checkNotNull.
     */
    public Category(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String s = JsonParser.INSTANCE.getString(json, "id");
        // A missing id ends construction with an exception.
        Intrinsics.checkNotNull(s);
        this.id = s;
        this.title = JsonParser.INSTANCE.getString(json, "title");
        new Segment(JsonParser.INSTANCE.getObjectOrDefault(json, "group", new JSONObject()));
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

}
