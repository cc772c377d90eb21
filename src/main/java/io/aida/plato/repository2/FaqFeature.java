/*
 * Fetches the FAQ sections from the feature's "faqs" resource through the base remote repository
 * and caches them in a data source keyed by feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.FaqSectionList;
import io.aida.plato.repository.FeedbackDataSource;

public final class FaqFeature extends BaseRemoteRepository<FaqSectionList> {
    @Override
    protected String getResourcePath() {
        return "faqs";
    }

    public FaqFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new FeedbackDataSource(context, featureId, level));
    }
}
