/*
 * Fills in FeatureCache for surveys: an empty SurveyList as the default, a parser that reads the
 * payload as a JSON array, and the fixed endpoint name. The list is scoped by feature id and
 * level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SurveyList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyRepository extends FeatureCache<SurveyList> {
    @Override
    protected SurveyList createEmpty() {
        return new SurveyList();
    }

    @Override
    public SurveyList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new SurveyList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "surveys";
    }

    public SurveyRepository(Context context, String featureId, Level level) {
        // The super call must come first, so FeatureCache receives the arguments before the checks
        // below run.
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
