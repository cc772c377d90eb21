/*
 * Item-scoped cache of job lists in the "job_state_jobs" table. Unlike the feature caches, it
 * takes an itemId and passes it to ItemCache together with the feature and level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.models.JobList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class JobStateJobCache extends ItemCache<JobList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "job_state_jobs";
	}

	@Override
	protected JobList createEmpty() {
		return new JobList();
	}

	@Override
	public JobList fromJson(String json) {
		// The stored text must be a JSON array, which becomes the JobList's contents.
		return new JobList(JsonParser.INSTANCE.parseArray(json));
	}

	public JobStateJobCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level, @NotNull String itemId) {
		super(context, featureId, level, itemId);
	}
}
