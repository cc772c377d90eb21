/*
 * Ties one feature's showcases to local storage: FeatureCache does the storing, and this class
 * names the table, parses stored JSON array text into a ShowcaseList and builds an empty list for
 * the base class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.ShowcaseList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The showcases of one feature, kept as the JSON array the server sent.
 */
public final class ShowcaseDataSource extends FeatureCache<ShowcaseList> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, not passed through level().tableName.
		return "showcases";
	}

	@Override
	protected ShowcaseList createEmpty() {
		return new ShowcaseList();
	}

	@Override
	public ShowcaseList fromJson(String json) {
		return new ShowcaseList(JsonParser.INSTANCE.parseArray(json));
	}

	public ShowcaseDataSource(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
