/*
 * Holds AttendeeTicket objects parsed from a JSON array, in array order, and offers lookups over
 * them; filterByQuery and copy each return a new list and leave this one unchanged, while findById
 * scans in list order.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
// generic list of locations
public final class AttendeeTicketList extends java.util.ArrayList<AttendeeTicket> {

    public AttendeeTicketList(@NotNull JSONArray locations) {
        super();

        int length = locations.length();
        for (int i = 0; i < length; i++) {
            // Every array entry must yield an object: a null from getObjectAt makes requireNonNull
            // throw, so no partial list is returned.
            add(new AttendeeTicket(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(locations, i))));
        }
    }

    public AttendeeTicketList() {

    }

    public final AttendeeTicketList filterByQuery(@NotNull String s) {
        AttendeeTicketList toRet = new AttendeeTicketList();
        for (AttendeeTicket location : this) {
            if (location.matchesSearch(s)) {
                toRet.add(location);
            }
        }
        return toRet;
    }

    public final AttendeeTicket findById(@NotNull String id) {
        for (AttendeeTicket location : this) {
            // Matches when the id is one of the ticket's codes; the first match in list order
            // wins, and null comes back when no ticket matches.
            if (location.getAllCodes().contains(id))
                return location;
        }
        return null;
    }

    /**
     * Shallow copy: a new list holding the same AttendeeTicket objects.
     */
    public final AttendeeTicketList copy() {
        AttendeeTicketList toRet = new AttendeeTicketList();
        toRet.addAll(this);
        return toRet;
    }
}
