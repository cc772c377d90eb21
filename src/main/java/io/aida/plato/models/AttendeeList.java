package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * Attendees parsed from locations, plus a map from the first character of each sort name to a
 * group number.
 */
public final class AttendeeList extends ArrayList<Attendee> {
    private final HashMap<Character, Long> firstLetterIndex;

    public AttendeeList(JSONArray locations) {
        super();
        Intrinsics.checkNotNullParameter(locations, "locations");
        this.firstLetterIndex = new HashMap<>();
        new ArrayList<>();
        int length = locations.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(locations, i);
            Intrinsics.checkNotNull(object);
            add(new Attendee(object));
        }
        // Empty and single-entry lists skip the ordering call.
        if (size() > 1) {
            kotlin.collections.CollectionsKt.sortWith(this, new AttendeeComparator<>());
        }
        // The index is built after ordering, because group numbers follow element order.
        buildLetterIndex();
    }

    /**
     * Numbers each run of equal first characters 0, 1, 2 and so on, in list order. Example: Ann,
     * Amy, Bob give A→0 and B→1. A character that comes back after another run is overwritten with
     * the later number.
     */
    private final void buildLetterIndex() {
        long extLetter = -1;
        Character currentLetter = null;
        for (Attendee chitAttendee : this) {
            char charAt = chitAttendee.getSortName().charAt(0);
            if (currentLetter == null || charAt != currentLetter.charValue()) {
                extLetter++;
                currentLetter = charAt;
                this.firstLetterIndex.put(currentLetter, extLetter);
            }
        }
    }

    public boolean containsAttendee(Attendee attendee) {
        return super.contains(attendee);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Attendee) {
            return containsAttendee((Attendee) obj);
        }
        return false;
    }

    /**
     * Looks up the group number by the first character of the entry's sort name.
     */
    public final long getLetterIndex(int position) {
        char firstChar = get(position).getSortName().charAt(0);
        Object first = this.firstLetterIndex.get(firstChar);
        Intrinsics.checkNotNull(first);
        return ((Number) first).longValue();
    }

    public int count() {
        return super.size();
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Attendee) {
            return indexOfAttendee((Attendee) obj);
        }
        return -1;
    }

    public int indexOfAttendee(Attendee attendee) {
        return super.indexOf(attendee);
    }

    public int lastIndexOfAttendee(Attendee attendee) {
        return super.lastIndexOf(attendee);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Attendee) {
            return lastIndexOfAttendee((Attendee) obj);
        }
        return -1;
    }

    public boolean removeAttendee(Attendee attendee) {
        return super.remove(attendee);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Attendee) {
            return removeAttendee((Attendee) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

}
