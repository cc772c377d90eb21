/*
 * Remote repository for the showcase feature. The base class is given a ShowcaseDataSource for
 * this feature and level, and this class supplies only the resource path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ShowcaseList;
import io.aida.plato.repository.ShowcaseDataSource;
import io.aida.plato.data.loader.BaseRemoteRepository;
import kotlin.jvm.internal.Intrinsics;

public final class ShowcaseRepository extends BaseRemoteRepository<ShowcaseList> {
    public ShowcaseRepository(Context context, String featureId, Level level) {
        super(context, featureId, level, new ShowcaseDataSource(context, featureId, level));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String getResourcePath() {
        // A constant path segment, so the result does not depend on the feature id. Unlike
        // FeedbackRepository, this class relies on a resource path.
        return "showcases";
    }
}
