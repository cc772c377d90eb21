package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SurveyList;
import io.aida.plato.data.loader.BaseRemoteRepository;

import kotlin.jvm.internal.Intrinsics;

/**
 * Remote repository for a feature's surveys, returned as SurveyList. It is backed by the
 * repository package's SurveyRepository.
 */
public final class SurveyRepository extends BaseRemoteRepository<SurveyList> {
    public SurveyRepository(Context context, String featureId, Level level) {
        super(context, featureId, level, new io.aida.plato.repository.SurveyRepository(context, featureId, level));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String getResourcePath() {
        // This is the resource segment under the feature, matching the survey collection.
        return "surveys";
    }
}
