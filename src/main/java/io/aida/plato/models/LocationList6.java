package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
// generic list of locations
public final class LocationList6 extends java.util.ArrayList<Attendee2> {

    public LocationList6(@NotNull JSONArray locations) {
        super();

        int length = locations.length();
        for (int i = 0; i < length; i++) {
            add(new Attendee2(Objects.requireNonNull(JsonParser.INSTANCE.objectAt(locations, i))));
        }
    }

    public LocationList6() {

    }

    /**
     * Returns the locations whose matchesSearch accepts s, in list order. The receiver is
     * unchanged.
     */
    public final LocationList6 filterByQuery(@NotNull String s) {
        LocationList6 toRet = new LocationList6();
        for (Attendee2 location : this) {
            if (location.matchesSearch(s)) {
                toRet.add(location);
            }
        }
        return toRet;
    }

    /**
     * Matches on any entry of getAllCodes(). The first such location wins, and null means none
     * matched.
     */
    public final Attendee2 findById(@NotNull String id) {
        for (Attendee2 location : this) {
            if (location.getAllCodes().contains(id))
                return location;
        }
        return null;
    }

    /**
     * Shallow copy: a new list holding the same Attendee2 objects.
     */
    public final LocationList6 copy() {
        LocationList6 toRet = new LocationList6();
        toRet.addAll(this);
        return toRet;
    }
}
