package io.aida.plato.activities.event_calendars;

import io.aida.plato.models.EventList;
import io.aida.plato.models.LocationList5;

/**
 * Carries the event categories and locations chosen as calendar filters. Empty lists mean no
 * filter of that kind.
 */
public final class FilterAppliedEvent {
    private final EventList categories;
    private final LocationList5 locations;

    public FilterAppliedEvent(EventList categories, LocationList5 locations) {
        this.categories = categories;
        this.locations = locations;
    }

    public final EventList categories() {
        return this.categories;
    }

    public final LocationList5 locations() {
        return this.locations;
    }
}
