/*
 * Remote repository for a CoverItemList of events, stored through MyEventsContainerRepository for
 * the given feature and level and fetched under the resource path container_my_events.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.CoverItemList;
import io.aida.plato.repository.MyEventsContainerRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class MyEventsFeature extends BaseRemoteRepository<CoverItemList> {
    public MyEventsFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new MyEventsContainerRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "container_my_events";
    }
}
