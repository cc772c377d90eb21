/*
 * Groups meetings by date as a reducer step. Each call adds one meeting to the list under its
 * getDate2 key in a TreeMap, so the dates stay in ascending order.
 */
package io.aida.plato.models;

import java.util.TreeMap;

import io.aida.plato.util.functional.Reducer;
import org.threeten.bp.LocalDate;

public final class SlotGrouper extends Reducer {

    SlotGrouper() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object reduce(Object slot, Object accu) {
        TreeMap<LocalDate, MeetingList> groups = (TreeMap<LocalDate, MeetingList>) accu;
        return groupSlot((Meeting) slot, groups);
    }

    public TreeMap<LocalDate, MeetingList> groupSlot(Meeting slot, TreeMap<LocalDate, MeetingList> acc) {
        MeetingList slots = acc.get(slot.getDate2());
        // The first meeting for a date starts a new list; the map passed in is changed in place
        // and returned.
        slots = slots == null ? new MeetingList() : slots;
        slots.add(slot);
        acc.put(slot.getDate2(), slots);
        return acc;
    }

}
