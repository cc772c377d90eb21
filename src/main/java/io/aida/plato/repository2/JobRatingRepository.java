/*
 * Supplies job-rating feedback through the generic FeatureRepository. Its local data store is
 * scoped to the current user id and the feature, and its getItemPath builds the feature-scoped
 * ratings URL for a given job.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.JobFeedback;
import io.aida.plato.repository.FeatureDataStore;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class JobRatingRepository extends FeatureRepository<JobFeedback> {
    public JobRatingRepository(Context context, String featureId, Level level) {
        // Reads the current user id when the repository is built, so the store stays tied to
        // whoever was signed in at that moment.
        super(context, featureId, level, new FeatureDataStore(
                context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    public String getItemPath(String itemId) {
        Level level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Example: itemId "7" gives "/jobs/7/job_ratings", which is then wrapped by
        // buildFeatureJsonUrl with this repository's featureId.
        String path = String.format("/jobs/%s/job_ratings", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildFeatureJsonUrl(featureId, path);
    }
}
