package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.TreeMap;

import io.aida.plato.util.functional.Functional;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.threeten.bp.LocalDate;

public final class MeetingList extends ArrayList<Meeting> {

    public MeetingList() {
    }

    public MeetingList(JSONArray post) {
        for (int i = 0; i < post.length(); i++) {
            this.add(new Meeting(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(post, i))));
        }
    }

    /**
     * Each distinct getDate2 value is collected once, compared by equals, then sorted in natural
     * order. The contains check is linear, so this is quadratic in the number of slots.
     */
    public ArrayList<LocalDate> getDays() {
        ArrayList<LocalDate> days = new ArrayList<>();
        for (Meeting slot : this) {
            LocalDate day = slot.getDate2();
            if (!days.contains(day))
                days.add(day);
        }
        Collections.sort(days);
        return days;
    }


    /**
     * Returns true for an empty list.
     */
    public boolean allDone() {
        for (Meeting mtg : this) {
            if (!mtg.isConfirmed()) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public TreeMap<LocalDate, MeetingList> groupByDay() {
        // The TreeMap keeps the day keys in natural order, the same order that getDays sorts them
        // into.
        return (TreeMap<LocalDate, MeetingList>) Functional.reduce(this, new SlotGrouper(), new TreeMap<>());
    }

    /**
     * A slot is kept only if its date matches the day on both q0 and n0, it is not confirmed, and
     * its id is not already in slotRequests.
     */
    public MeetingList filterAvailable(LocalDate day, AppointmentList slotRequests) {
        MeetingList result = new MeetingList();
        for (Meeting slot : this) {
            if (slot.getDate2().getYear() == day.getYear() && slot.getDate2().getMonth() == day.getMonth() && !slot.isConfirmed()
                    && slotRequests.findSlot(slot.getId()) == null) {
                result.add(slot);
            }
        }
        return result;
    }
}
