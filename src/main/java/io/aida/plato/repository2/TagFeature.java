/*
 * Fetches the contact tag list from the feature's "tags" resource through the base remote
 * repository and caches it in ContactTagCache by feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.TagList;
import io.aida.plato.repository.ContactTagCache;

public final class TagFeature extends BaseRemoteRepository<TagList> {
    @Override
    protected String getResourcePath() {
        return "tags";
    }

    public TagFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new ContactTagCache(context, featureId, level));
    }
}
