/*
 * Feature-scoped cache of job stages, parsed from a JSON array into a JobStageList, with an empty
 * list as the no-data value.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.JobStageList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class JobStateListCache extends FeatureCache<JobStageList> {
	@NotNull
	@Override
	protected String getTableName() {
		// JobStateObjectCache names this same table but reads its text as a JSON object rather
		// than an array.
		return "job_states";
	}

	@Override
	protected JobStageList createEmpty() {
		return new JobStageList();
	}

	@Override
	public JobStageList fromJson(String json) {
		return new JobStageList(JsonParser.INSTANCE.parseArray(json));
	}

	public JobStateListCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
