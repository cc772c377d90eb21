package io.aida.plato.cache;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.UserItemEvent;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A worker's calls on jobs of one feature, kept until the server has them.
 */
public final class JobCallCache extends UserFeatureCache<UserItemEvent> {
	@Override
	protected String getTableName() {
		return level().tableName("user_job_worker_calls");
	}

	@Override
	public UserItemEvent fromJson(String json) {
		return new UserItemEvent(JsonParser.INSTANCE.parseObject(json));
	}

	public JobCallCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
