/*
 * Wraps a JSON object's "cover" array as a StringList and keeps the full JSON text in JsonModel.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class CoverItem extends JsonModel {
    private final StringList cover;

    public CoverItem(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.cover = new StringList(JsonParser.INSTANCE.getArray(jsonObject, "cover"));
    }

    public final StringList getCover() {
        return this.cover;
    }
}
