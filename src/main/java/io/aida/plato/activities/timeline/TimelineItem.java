/*
 * Parses one JSON object into an item with a required name and id, keeping the object's JSON text
 * in the base model. If getString yields null for either key, checkNotNull throws, so construction
 * fails rather than producing an item with a missing field.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.models.JsonModel;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineItem extends JsonModel {
    private final String id;
    private final String name;

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public TimelineItem(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        String s = JsonParser.INSTANCE.getString(jsonObject, "name");
        Intrinsics.checkNotNull(s);
        this.name = s;
        String idValue = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(idValue);
        this.id = idValue;
    }
}
