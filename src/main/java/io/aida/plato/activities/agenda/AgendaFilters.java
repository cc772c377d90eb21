package io.aida.plato.activities.agenda;

import io.aida.plato.models.LabelList;
import io.aida.plato.models.NamedLocationList;

/**
 * Holds the tracks and locations offered as agenda filters, set once at construction.
 */
public final class AgendaFilters {

    private final LabelList tracks;
    private final NamedLocationList locations;

    public AgendaFilters(LabelList tracks, NamedLocationList locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public NamedLocationList getLocations() {
        return locations;
    }

    public LabelList getTracks() {
        return tracks;
    }
}
