package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of Location2. The Object-typed overrides delegate to the typed methods. Arguments that are
 * not a Location2 yield false or -1 and never alter the list.
 */
public final class LocationList5 extends ArrayList<Location2> {
    public int count() {
        return super.size();
    }

    public boolean containsLocation(Location2 location) {
        return super.contains(location);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        if (obj instanceof Location2) {
            return containsLocation((Location2) obj);
        }
        return false;
    }

    public int indexOfLocation(Location2 location) {
        return super.indexOf(location);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof Location2) {
            return indexOfLocation((Location2) obj);
        }
        return -1;
    }

    public int lastIndexOfLocation(Location2 location) {
        return super.lastIndexOf(location);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Location2) {
            return lastIndexOfLocation((Location2) obj);
        }
        return -1;
    }

    public boolean removeLocation(Location2 location) {
        return super.remove(location);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (obj instanceof Location2) {
            return removeLocation((Location2) obj);
        }
        return false;
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }


    /**
     * Empty list. getCheckinLocations uses it to collect matches.
     */
    public LocationList5() {
    }

    /**
     * Each array element becomes one Location2, in array order.
     */
    public LocationList5(JSONArray locations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locations, "locations");
        int length = locations.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObject = JsonParser.INSTANCE.objectAt(locations, i);
            Intrinsics.checkNotNull(jSONObject);
            add(new Location2(jSONObject));
        }
    }

    /**
     * Linear scan that returns the first location with a matching id. It returns null when none
     * matches, so callers must check.
     */
    public final Location2 findById(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        for (Location2 location : this) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(location.getId(), id)) {
                return location;
            }
        }
        return null;
    }

    /**
     * Returns a new list holding only the locations whose can_checkin is true, in their original
     * order. This list is not modified, and the result is empty when none qualify.
     */
    public final LocationList5 getCheckinLocations() {
        LocationList5 locationList5 = new LocationList5();
        for (Location2 location2 : this) {
            if (location2.getCanCheckin()) {
                locationList5.add(location2);
            }
        }
        return locationList5;
    }
}
