/*
 * Fills in FeatureItemRepository for a user's survey answers. It gives a table name derived from
 * the level, an empty SurveyResponseList as the default, and a parser that reads a JSON array into
 * a SurveyResponseList. The two type parameters pair the single SurveyResponse with its list type.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SurveyResponseList;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class UserSurveyAnswerRepository extends FeatureItemRepository<SurveyResponse, SurveyResponseList> {
    @Override
    protected String getTableName() {
        // The table name depends on the level, unlike the fixed endpoint strings of the feature
        // caches.
        return getLevel().tableName("user_survey_answers");
    }

    @Override
    protected SurveyResponseList emptyList() {
        return new SurveyResponseList();
    }

    @Override
    public SurveyResponseList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new SurveyResponseList(JsonParser.INSTANCE.parseArray(json));
    }

    public UserSurveyAnswerRepository(Context context, Level level, String userId, String featureId) {
        // userId is passed on unchecked, while context, level and featureId are null-checked after
        // the super call.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
