package io.aida.plato.activities.nunify.agenda;

import io.aida.plato.models.ChoiceList;
import io.aida.plato.models.LocationList5;

public final class AgendaData {
    private final ChoiceList tracks;
    private final LocationList5 locations;

    /**
     * Both fields are final and set only here. No copies are made.
     */
    public AgendaData(ChoiceList tracks, LocationList5 locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public final LocationList5 getLocations() {
        return this.locations;
    }

    public final ChoiceList getTracks() {
        return this.tracks;
    }

}
