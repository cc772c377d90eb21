package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Booking options, with slot lengths read as ints from the "slots" array.
 */
public final class BookingSettings extends JsonModel {
    private final boolean allowMultipleDays;
    private final boolean alwaysShowEndTime;
    private final ArrayList<Integer> slots = new ArrayList<>();

    public BookingSettings(JSONObject json) {
        super(json.toString());

        Intrinsics.checkNotNullParameter(json, "json");

        this.allowMultipleDays = JsonParser.INSTANCE.getBoolean(json, "allow_multiple_days", false);
        // End time shows unless turned off, and multiple days are off unless turned on.
        this.alwaysShowEndTime = JsonParser.INSTANCE.getBoolean(json, "always_show_end_time", true);

        JSONArray array = JsonParser.INSTANCE.getArray(json, "slots");

        // Fall back to a single 15-minute slot when none are configured.
        if (array.length() == 0) {
            array.put(15);
        }

        int length = array.length();
        for (int i=0; i < length; i++) {
            // An entry getInt cannot read goes to Sentry.capture and is skipped, so slots may hold
            // fewer values than the array.
            try {
                this.slots.add(Integer.valueOf(array.getInt(i)));
            } catch (JSONException e) {
                io.sentry.Sentry.capture(e);
            }
        }
    }

    public final boolean isAllowMultipleDays() {
        return this.allowMultipleDays;
    }

    public final boolean isAlwaysShowEndTime() {
        return this.alwaysShowEndTime;
    }

    /** Whether users may create their own slots ("allow_slot_creation", off unless turned on). */
    public final boolean isSlotCreationEnabled() {
        return JsonParser.INSTANCE.getBoolean(JsonParser.INSTANCE.parseObject(toString()), "allow_slot_creation", false);
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up here.
     */
    public final ArrayList<Integer> getSlots() {
        return this.slots;
    }
}
