/*
 * Per-user, per-feature cache of attendance telemetry, held as ItemFeedbackData parsed from a JSON
 * object. It supplies UserFeatureCache with its remote key and parser.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemFeedbackData;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserAttendanceTelemetryCache extends UserFeatureCache<ItemFeedbackData> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_attendance_telemetries", so it follows the
		// constructor's Level.
		return level().tableName("user_attendance_telemetries");
	}

	@Override
	protected ItemFeedbackData fromJson(String json) {
		return new ItemFeedbackData(JsonParser.INSTANCE.parseObject(json));
	}

	public UserAttendanceTelemetryCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
