/*
 * Caches the question list for one user's attempt at one assessment within a feature. It narrows
 * FeatureCache rows to organisation, feature, assessment and user. It also stamps assessment_id
 * and user_id into each row it writes, so those rows match the same selection later. Questions are
 * kept as strings, one per JSON array entry.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.AssessmentQuestionList;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;

public final class UserAssessmentQuestionCache extends FeatureCache<AssessmentQuestionList> {
	@Nullable
	private final String userId;
	@NotNull
	private final String assessmentId;

	@NotNull
	@Override
	protected String getSelection() {
		// Four placeholders, in the same order as getSelectionArgs: the organisation key from the
		// level, then feature_id, assessment_id and user_id.
		String format = String.format("%s=? and %s=? and %s=? and %s=?", Arrays.copyOf(new Object[]{
				level().getOrganisationIdKey(),
				"feature_id",
				"assessment_id",
				"user_id"
		}, 4));
		return format;
	}

	@NotNull
	@Override
	protected String[] getSelectionArgs() {
		// userId must be set here; if it is null, requireNonNull throws NullPointerException.
		return new String[]{level().getOrganisationId(), getFeatureId(), assessmentId, Objects.requireNonNull(userId)};
	}

	@Override
	protected void fillValues(@NotNull ContentValues values) {
		// The base fills its own columns first, and the two extra columns match this class's
		// narrower selection.
		super.fillValues(values);
		values.put("assessment_id", assessmentId);
		values.put("user_id", userId);
	}

	@NotNull
	@Override
	protected String getTableName() {
		return "user_assessment_questions";
	}

	@Override
	protected AssessmentQuestionList createEmpty() {
		return new AssessmentQuestionList();
	}

	@Override
	public AssessmentQuestionList fromJson(String json) {
		JSONArray array = JsonParser.INSTANCE.parseArray(json);
		final AssessmentQuestionList questions = new AssessmentQuestionList();
		int length = array.length();
		for (int i = 0; i < length; i++) try {
			// Each entry becomes its string form, so ["a", {"q":1}] gives "a" and {"q":1}.
			questions.add(array.get(i).toString());
		}
		// Entries that cannot be read are skipped
		catch (JSONException e) {
			
		}
		return questions;
	}

	public UserAssessmentQuestionCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level, @Nullable String userId, @NotNull String assessmentId) {
		super(context, featureId, level);
		this.userId = userId;
		this.assessmentId = assessmentId;
	}
}
