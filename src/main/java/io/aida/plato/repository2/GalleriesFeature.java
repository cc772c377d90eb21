/*
 * Plugs the "galleries" resource path into BaseRemoteRepository for ProfileList data, handing it a
 * GalleryRepository built from the same context, feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ProfileList;
import io.aida.plato.repository.GalleryRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class GalleriesFeature extends BaseRemoteRepository<ProfileList> {
    public GalleriesFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new GalleryRepository(context, feature_id, level));
    }

    @Override
    protected String getResourcePath(){
        return "galleries";
    }
}
