package io.aida.plato.models;

import java.util.TreeMap;

import io.aida.plato.util.functional.Reducer;
import v.d.a.f_2;

public final class SlotGrouper extends Reducer {

    SlotGrouper() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object reduce(Object slot, Object accu) {
        TreeMap<f_2, SlotList2> groups = (TreeMap<f_2, SlotList2>) accu;
        return groupSlot((Meeting) slot, groups);
    }

    /**
     * Appends the slot to the list for its day and creates that list the first time the day is
     * seen. The same map is changed in place and returned.
     */
    public TreeMap<f_2, SlotList2> groupSlot(Meeting slot, TreeMap<f_2, SlotList2> acc) {
        SlotList2 slots = acc.get(slot.getDate2());
        slots = slots == null ? new SlotList2() : slots;
        slots.add(slot);
        acc.put(slot.getDate2(), slots);
        return acc;
    }

}
