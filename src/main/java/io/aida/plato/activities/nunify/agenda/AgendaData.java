package io.aida.plato.activities.nunify.agenda;

import io.aida.plato.models.ChoiceList;
import io.aida.plato.models.NamedLocationList;

public final class AgendaData {
    private final ChoiceList tracks;
    private final NamedLocationList locations;

    /**
     * Both fields are final and set only here. No copies are made.
     */
    public AgendaData(ChoiceList tracks, NamedLocationList locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public final NamedLocationList getLocations() {
        return this.locations;
    }

    public final ChoiceList getTracks() {
        return this.tracks;
    }

}
