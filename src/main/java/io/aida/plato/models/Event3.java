package io.aida.plato.models;

import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

/**
 * Implementations must be comparable with one another. Each implementing class defines the
 * ordering.
 */
public interface Event3 extends Comparable<Event3> {
    ZonedDateTime getStartTime();
    ZonedDateTime getEndTime();
    String getTitle();
    Instant getStartInstant();
    Instant getEndInstant();
    String getDescription();
    Category3 getCategory();
    Location getLocation();
    ChoiceList getChoices();
}
