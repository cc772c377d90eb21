/*
 * Contract for items shown on a calendar: start and end as zoned times and as dates, title,
 * subtitle, labels, category, location, and a natural ordering.
 */
package io.aida.plato.models;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

public interface CalendarEvent extends Comparable<CalendarEvent> {
    ZonedDateTime getStartTime();
    ZonedDateTime getEndTime();
    String getTitle();
    LocalDate getStartInstant();
    LocalDate getEndInstant();
    ZonedDateTime getDate();
    String getSubtitle();
    LabelList getType();
    CalendarCategory getCategory();
    NamedLocation getLocation();
}
