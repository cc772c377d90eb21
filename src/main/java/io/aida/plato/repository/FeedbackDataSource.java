/*
 * Ties one feature's FAQ sections to local storage: FeatureCache does the storing, and this class
 * names the table, parses stored JSON array text into a FaqSectionList and builds an empty list
 * for the base class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.FaqSectionList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The FAQ sections of one feature, kept as the JSON array the server sent.
 */
public final class FeedbackDataSource extends FeatureCache<FaqSectionList> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, not passed through level().tableName.
		return "faqs";
	}

	@Override
	protected FaqSectionList createEmpty() {
		return new FaqSectionList();
	}

	@Override
	public FaqSectionList fromJson(String json) {
		return new FaqSectionList(JsonParser.INSTANCE.parseArray(json));
	}

	public FeedbackDataSource(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
