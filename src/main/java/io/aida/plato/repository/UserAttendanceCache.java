/*
 * Per-user, per-feature cache of one attendance TimeEntry, parsed from a JSON object. It supplies
 * UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.TimeEntry;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserAttendanceCache extends UserFeatureCache<TimeEntry> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_attendances", so it follows the Level
		// given at construction.
		return level().tableName("user_attendances");
	}

	@Override
	protected TimeEntry fromJson(String json) {
		return new TimeEntry(JsonParser.INSTANCE.parseObject(json));
	}

	public UserAttendanceCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
