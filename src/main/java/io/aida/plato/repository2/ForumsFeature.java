/*
 * Plugs the "forums" resource path into BaseRemoteRepository for SectionList data, handing it a
 * ForumRepository built from the same context, feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SectionList;
import io.aida.plato.repository.ForumRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class ForumsFeature extends BaseRemoteRepository<SectionList> {
    public ForumsFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new ForumRepository(context, feature_id, level));
    }

    @Override
    protected String getResourcePath(){
        return "forums";
    }
}
