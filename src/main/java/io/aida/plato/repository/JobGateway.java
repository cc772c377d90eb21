package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.DatedItemList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The jobs of one workforce feature, in the table of the job data (jobs are paged from the server, so little is kept).
 */
public final class JobGateway extends FeatureCache<DatedItemList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "job_categories";
	}

	@Override
	protected DatedItemList createEmpty() {
		return new DatedItemList();
	}

	@Override
	public DatedItemList fromJson(String json) {
		return new DatedItemList(JsonParser.INSTANCE.parseArray(json));
	}

	public JobGateway(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
