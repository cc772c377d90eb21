/*
 * Ties one feature's exhibitors to local storage: FeatureCache does the storing, and this class
 * names the table, parses stored JSON array text into an ExhibitorList and builds an empty list
 * for the base class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.ExhibitorList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The exhibitors of one feature, kept as the JSON array the server sent.
 */
public final class ExhibitorCache extends FeatureCache<ExhibitorList> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, not passed through level().tableName.
		return "exhibitors";
	}

	@Override
	protected ExhibitorList createEmpty() {
		return new ExhibitorList();
	}

	@Override
	public ExhibitorList fromJson(String json) {
		return new ExhibitorList(JsonParser.INSTANCE.parseArray(json));
	}

	public ExhibitorCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
