/*
 * Fetches the exhibitor list from the feature's "exhibitors" resource through the base remote
 * repository and caches it per feature in ExhibitorCache. Its constructor takes the level before
 * the feature id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.ExhibitorList;
import io.aida.plato.repository.ExhibitorCache;

public final class ExhibitorFeature extends BaseRemoteRepository<ExhibitorList> {
    @Override
    protected String getResourcePath() {
        return "exhibitors";
    }

    public ExhibitorFeature(Context context, Level level, String featureId) {
        super(context, featureId, level, new ExhibitorCache(context, featureId, level));
    }
}
