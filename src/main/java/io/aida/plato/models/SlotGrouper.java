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
        TreeMap<LocalDate, SlotList2> groups = (TreeMap<LocalDate, SlotList2>) accu;
        return groupSlot((Meeting) slot, groups);
    }

    /**
     * Appends the slot to the list for its day and creates that list the first time the day is
     * seen. The same map is changed in place and returned.
     */
    public TreeMap<LocalDate, SlotList2> groupSlot(Meeting slot, TreeMap<LocalDate, SlotList2> acc) {
        SlotList2 slots = acc.get(slot.getDate2());
        slots = slots == null ? new SlotList2() : slots;
        slots.add(slot);
        acc.put(slot.getDate2(), slots);
        return acc;
    }

}
