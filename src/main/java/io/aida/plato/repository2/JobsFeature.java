/*
 * Remote repository for one feature's job configuration at a given level, backed by a
 * JobStateObjectCache for the same context, feature and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.JobConfig;
import io.aida.plato.repository.JobStateObjectCache;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class JobsFeature extends BaseRemoteRepository<JobConfig> {
    public JobsFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new JobStateObjectCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        // Always throws IllegalStateException, because this feature's URL is built in buildQuery
        // without a resource path.
        throw new IllegalStateException();
    }

    @Override
    protected String buildQuery(String before, String after) {
        // before and after are ignored, so every page request yields the same configuration URL.
        return getLevel().buildUrl(getEndpoint(), "jobs/configuration.json");
    }

    @Override
    protected String getVersion() {
        return "";
    }
}
