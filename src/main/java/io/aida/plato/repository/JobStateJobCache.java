package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.models.EntryList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike the feature caches, this also passes an itemId to ItemCache. Stored text must be a JSON
 * array.
 */
public final class JobStateJobCache extends ItemCache<EntryList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "job_state_jobs";
	}

	@Override
	protected EntryList createEmpty() {
		return new EntryList();
	}

	@Override
	public EntryList fromJson(String json) {
		return new EntryList(JsonParser.parser.parseArray(json));
	}

	public JobStateJobCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level, @NotNull String itemId) {
		super(context, featureId, level, itemId);
	}
}
