/*
 * Points BaseRemoteRepository at the relative resource path "sponsor_categories" to load a
 * feature's sponsor groups, using a SponsorCategoryRepository built for the same context, feature
 * and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SponsorGroupList;
import io.aida.plato.repository.SponsorCategoryRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class SponsorCategorySource extends BaseRemoteRepository<SponsorGroupList> {
    @SuppressWarnings("WeakerAccess")
    public SponsorCategorySource(Context context, Level level, String featureId) {
        super(context, featureId, level, new SponsorCategoryRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "sponsor_categories";
    }

}
