/*
 * Holds a value pair of track labels and named locations for an agenda, both set once in the
 * constructor and returned by getters.
 */
package io.aida.plato.activities.nunify.agenda;

import io.aida.plato.models.LabelList;
import io.aida.plato.models.NamedLocationList;

public final class AgendaData {
    private final LabelList tracks;
    private final NamedLocationList locations;

    public AgendaData(LabelList tracks, NamedLocationList locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public final NamedLocationList getLocations() {
        return this.locations;
    }

    public final LabelList getTracks() {
        return this.tracks;
    }

}
