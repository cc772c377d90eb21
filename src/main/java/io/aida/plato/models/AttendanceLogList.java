/*
 * A mutable list of attendance logs built from a JSON array, which can split itself into sub-lists
 * by location or ticket and sum its headcounts. The totals fold the logs with AdultCounter and
 * KidCounter through CollectionFilter.reduce, starting from 0, and the checked-in getters just
 * forward to those totals.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonParser;

public final class AttendanceLogList extends ArrayList<AttendanceLog> {

    public AttendanceLogList() {
        super();
    }

    public AttendanceLogList(JSONArray attendanceLogs) {
        super();
        for (int ii=0; ii<attendanceLogs.length(); ii++) {
            // Each element must parse as an AttendanceLog; a single element without a ticket id
            // aborts the whole constructor.
            add(new AttendanceLog(JsonParser.INSTANCE.getObject(attendanceLogs, ii)));
        }
    }

    public boolean containsLog(AttendanceLog log) {
        return super.contains(log);
    }

    public int logCount() {
        return super.size();
    }

    public int indexOfLog(AttendanceLog log) {
        return super.indexOf(log);
    }

    public int lastIndexOfLog(AttendanceLog log) {
        return super.lastIndexOf(log);
    }

    public boolean removeLog(AttendanceLog log) {
        return super.remove(log);
    }

    /**
     * Sub-lists are filled in iteration order, so each keeps the logs' relative order; logs
     * without a location_id share the empty-string key.
     */
    public final HashMap<String, AttendanceLogList> groupByLocation() {
        HashMap<String, AttendanceLogList> grouped = new HashMap<>();
        for (AttendanceLog log : this) {
            if (!grouped.containsKey(log.getLocationId())) {
                grouped.put(log.getLocationId(), new AttendanceLogList());
            }
            grouped.get(log.getLocationId()).add(log);
        }
        return grouped;
    }

    public final HashMap<String, AttendanceLogList> groupByTicket() {
        HashMap<String, AttendanceLogList> grouped = new HashMap<>();
        for (AttendanceLog log : this) {
            if (!grouped.containsKey(log.getTicketId())) {
                grouped.put(log.getTicketId(), new AttendanceLogList());
            }
            grouped.get(log.getTicketId()).add(log);
        }
        return grouped;
    }

    public final int totalAdults() {
        // An empty list skips the reducer; for logs with 2 and 3 adults the fold runs 0+2=2, then
        // 2+3=5.
        int adults = this.size() == 0 ? 0 : (int) CollectionFilter.reduce(this, new AdultCounter(), 0);
        return adults;
    }

    public final int totalKids() {
        int kids = this.size() == 0 ? 0 : (int) CollectionFilter.reduce(this, new KidCounter(), 0);
        return kids;
    }

    /**
     * Runs both folds on every call, so the list is walked twice.
     */
    public final int totalGuests() {
        return totalAdults() + totalKids();
    }

    /** The adults, kids and guests checked in by these logs. */
    public final int getCheckedInAdults() {
        return totalAdults();
    }

    public final int getCheckedInKids() {
        return totalKids();
    }

    public final int getCheckedInCount() {
        return totalGuests();
    }
}
