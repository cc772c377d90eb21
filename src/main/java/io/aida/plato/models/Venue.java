package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Venue extends JsonModel {
    private final String id;
    private final NamedLocationList locations;
    private final String name;

    /**
     * id and name are not checked and may be null; locations is built from the "locations" array.
     */
    public Venue(JSONObject jSONObject) {
        super(jSONObject.toString());

        Intrinsics.checkNotNullParameter(jSONObject, "jsonObject");
        this.id = JsonParser.INSTANCE.getString(jSONObject, "id");
        this.name = JsonParser.INSTANCE.getString(jSONObject, "name");
        this.locations = new NamedLocationList(JsonParser.INSTANCE.getArray(jSONObject, "locations"));
    }

    public final NamedLocationList getLocations() {
        return this.locations;
    }

    public final String getName() {
        return this.name;
    }

    public final String getId() {
        return this.id;
    }
}
