/*
 * Orders Attendees by getSortName using compareValues, which puts nulls first; elements that are
 * not Attendees fail the cast.
 */
package io.aida.plato.models;

import java.util.Comparator;

public final class AttendeeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((Attendee) t1).getSortName(), ((Attendee) t2).getSortName());
    }
}
