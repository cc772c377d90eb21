package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class AppointmentList extends CalendarEvents<Appointment> {


    public AppointmentList() {
    }

    /**
     * Linear scan that returns the first appointment with this slot id, or null when none matches.
     */
    public final Appointment findSlot(String slotId) {
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        for (Appointment appointment : this) {
            if (Intrinsics.areEqual(appointment.getSlotId(), slotId)) {
                return appointment;
            }
        }
        return null;
    }


    /**
     * Keeps array order; any element that is not an object fails checkNotNull and stops
     * construction.
     */
    public AppointmentList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();

        for (int i=0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add((new Appointment(object)));
        }
    }

}
