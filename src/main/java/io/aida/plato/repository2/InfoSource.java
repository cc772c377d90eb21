/*
 * Points BaseRemoteRepository at the relative resource path "infos" to load a feature's
 * VenueDetailsList, with an InfoRepository built for the same context, feature and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.VenueDetailsList;
import io.aida.plato.repository.InfoRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class InfoSource extends BaseRemoteRepository<VenueDetailsList> {

    @SuppressWarnings("WeakerAccess")
    public InfoSource(Context context, String featureId, Level level) {
        super(context, featureId, level, new InfoRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "infos";
    }
}
