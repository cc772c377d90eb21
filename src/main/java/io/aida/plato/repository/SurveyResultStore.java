/*
 * Keeps a user's survey answers for one feature on the device: UserFeatureCache, given the level,
 * user id and feature id, does the storing, while this class picks the table and parses each
 * stored JSON object into a SurveyResponse.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's survey responses of one feature, kept until the server has them.
 */
public final class SurveyResultStore extends UserFeatureCache<SurveyResponse> {
	@Override
	protected String getTableName() {
		// The name comes from the level's tableName, unlike the fixed names of the feature caches.
		return level().tableName("user_survey_answers");
	}

	@Override
	public SurveyResponse fromJson(String json) {
		return new SurveyResponse(JsonParser.INSTANCE.parseObject(json));
	}

	public SurveyResultStore(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
