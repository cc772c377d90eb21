package io.aida.plato.models;

/**
 * A category an event or session belongs to; it is shown and filtered by its title.
 */
public interface CalendarCategory {
    String getTitle();
}
