/*
 * Wraps a venue JSON object with its id, name and the named locations parsed from its locations
 * array.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Venue extends JsonModel {
    private final String id;
    private final NamedLocationList locations;
    private final String name;

    public Venue(JSONObject jsonObject) {
        super(jsonObject.toString());

        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        // id and name have no defaults and are stored exactly as getString returns them; locations
        // is built into a list at construction.
        this.id = JsonParser.INSTANCE.getString(jsonObject, "id");
        this.name = JsonParser.INSTANCE.getString(jsonObject, "name");
        this.locations = new NamedLocationList(JsonParser.INSTANCE.getArray(jsonObject, "locations"));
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
