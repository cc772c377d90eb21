/*
 * Per-user, per-feature cache of one assessment submission, parsed from a JSON object. It gives
 * UserFeatureCache its remote key and its parser.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.AssessmentSubmission;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserAssessmentAnswerCache extends UserFeatureCache<AssessmentSubmission> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to the base name, so it follows the Level passed to
		// the constructor.
		return level().tableName("user_assessment_answers");
	}

	@Override
	public AssessmentSubmission fromJson(String json) {
		return new AssessmentSubmission(JsonParser.INSTANCE.parseObject(json));
	}

	public UserAssessmentAnswerCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
