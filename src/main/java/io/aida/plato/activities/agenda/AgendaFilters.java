package io.aida.plato.activities.agenda;

import io.aida.plato.models.ChoiceList;
import io.aida.plato.models.LocationList5;

/**
 * Holds the tracks and locations offered as agenda filters, set once at construction.
 */
public final class AgendaFilters {

    private final ChoiceList tracks;
    private final LocationList5 locations;

    public AgendaFilters(ChoiceList tracks, LocationList5 locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public LocationList5 getLocations() {
        return locations;
    }

    public ChoiceList getTracks() {
        return tracks;
    }
}
