package io.aida.plato.activities.agenda;

import io.aida.plato.models.ChoiceList;
import io.aida.plato.models.NamedLocationList;

/**
 * Holds the tracks and locations offered as agenda filters, set once at construction.
 */
public final class AgendaFilters {

    private final ChoiceList tracks;
    private final NamedLocationList locations;

    public AgendaFilters(ChoiceList tracks, NamedLocationList locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public NamedLocationList getLocations() {
        return locations;
    }

    public ChoiceList getTracks() {
        return tracks;
    }
}
