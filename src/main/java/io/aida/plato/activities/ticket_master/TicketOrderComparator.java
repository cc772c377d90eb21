package io.aida.plato.activities.ticket_master;

import io.aida.plato.models.AttendeeTicket;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders by the two full names. Items that are not AttendeeTicket throw ClassCastException.
 */
public final class TicketOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((AttendeeTicket) a).getFullName(), ((AttendeeTicket) b).getFullName());
    }
}
