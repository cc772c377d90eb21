/*
 * Holds NamedLocation objects in an ArrayList, built empty or from a JSON array of location
 * objects, with lookup by id and a filter for check-in locations. Each typed helper calls
 * ArrayList's own method of the same kind. size reaches ArrayList's size through count, so both
 * report the same number.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of NamedLocation. The Object-typed overrides delegate to the typed methods. Arguments that are
 * not a NamedLocation yield false or -1 and never alter the list.
 */
public final class NamedLocationList extends ArrayList<NamedLocation> {
    public int count() {
        return super.size();
    }

    public boolean containsLocation(NamedLocation location) {
        return super.contains(location);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        if (obj instanceof NamedLocation) {
            return containsLocation((NamedLocation) obj);
        }
        return false;
    }

    public int indexOfLocation(NamedLocation location) {
        return super.indexOf(location);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof NamedLocation) {
            return indexOfLocation((NamedLocation) obj);
        }
        return -1;
    }

    public int lastIndexOfLocation(NamedLocation location) {
        return super.lastIndexOf(location);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj instanceof NamedLocation) {
            return lastIndexOfLocation((NamedLocation) obj);
        }
        return -1;
    }

    public boolean removeLocation(NamedLocation location) {
        return super.remove(location);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (obj instanceof NamedLocation) {
            return removeLocation((NamedLocation) obj);
        }
        return false;
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }


    /**
     * Empty list; getCheckinLocations uses it to collect its results.
     */
    public NamedLocationList() {
    }

    /**
     * Each array element becomes one NamedLocation, in array order.
     */
    public NamedLocationList(JSONArray locations) {
        // An element that getObjectAt returns as null fails the check and stops construction
        // partway.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locations, "locations");
        int length = locations.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(locations, i);
            Intrinsics.checkNotNull(object);
            add(new NamedLocation(object));
        }
    }

    /**
     * Scans in list order and returns the first location whose id equals the argument, or null
     * when none does. With duplicate ids, later matches are never reached.
     */
    public final NamedLocation findById(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        for (NamedLocation location : this) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(location.getId(), id)) {
                return location;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the locations whose can_checkin flag is set, kept in their current
     * order. The same NamedLocation instances are shared with this list rather than copied. When
     * none qualify, the result is an empty list, not null.
     */
    public final NamedLocationList getCheckinLocations() {
        NamedLocationList checkinLocations = new NamedLocationList();
        for (NamedLocation location : this) {
            if (location.getCanCheckin()) {
                checkinLocations.add(location);
            }
        }
        return checkinLocations;
    }
}
