package io.aida.plato.activities.event_calendars;

import io.aida.plato.models.EventCategoryList;
import io.aida.plato.models.NamedLocationList;

/**
 * Carries the event categories and locations chosen as calendar filters. Empty lists mean no
 * filter of that kind.
 */
public final class FilterAppliedEvent {
    private final EventCategoryList categories;
    private final NamedLocationList locations;

    public FilterAppliedEvent(EventCategoryList categories, NamedLocationList locations) {
        this.categories = categories;
        this.locations = locations;
    }

    public final EventCategoryList categories() {
        return this.categories;
    }

    public final NamedLocationList locations() {
        return this.locations;
    }
}
