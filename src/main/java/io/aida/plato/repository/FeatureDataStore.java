/*
 * Keeps a user's job ratings for one feature on the device: UserFeatureCache, given the level,
 * user id and feature id, does the storing, while this class picks the table and parses each
 * stored JSON object into a JobFeedback.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.JobFeedback;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's ratings of jobs of one feature, kept until the server has them.
 */
public final class FeatureDataStore extends UserFeatureCache<JobFeedback> {
	@Override
	protected String getTableName() {
		// The name comes from the level's tableName, unlike the fixed names of the feature caches.
		return level().tableName("user_job_customer_ratings");
	}

	@Override
	public JobFeedback fromJson(String json) {
		return new JobFeedback(JsonParser.INSTANCE.parseObject(json));
	}

	public FeatureDataStore(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
