/*
 * Feature-scoped cache holding a single JobConfig, parsed from a JSON object rather than an array.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.JobConfig;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class JobStateObjectCache extends FeatureCache<JobConfig> {
	@NotNull
	@Override
	protected String getTableName() {
		// This table name is shared with JobStateListCache, which reads the same table's text as a
		// JSON array.
		return "job_states";
	}

	@Override
	protected JobConfig createEmpty() {
		// The empty value is a JobConfig built around a blank JSON object.
		return new JobConfig(new JSONObject());
	}

	@Override
	public JobConfig fromJson(String json) {
		return new JobConfig(JsonParser.INSTANCE.parseObject(json));
	}

	public JobStateObjectCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
