package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Id and name pair, each kept as getString returns it for "id" and "name".
 */
public final class Reference extends JsonModel {
    private final String name;
    private final String id;

    public Reference(JSONObject jsonObject) {
        super(jsonObject.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        name = JsonParser.INSTANCE.getString(jsonObject, "name");
        id = JsonParser.INSTANCE.getString(jsonObject, "id");
    }

    public final String getName() {
        return this.name;
    }

    public final String getId() {
        return this.id;
    }
}
