/*
 * Feature-scoped cache of assessments, kept in the "assessments" table as an ItemCollection. It
 * fills in the FeatureCache hooks for the table name, the empty value and JSON parsing.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.ItemCollection;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class AssessmentCache extends FeatureCache<ItemCollection> {
	@NotNull
	@Override
	protected String getTableName() {
		return "assessments";
	}

	@Override
	protected ItemCollection createEmpty() {
		return new ItemCollection();
	}

	@Override
	public ItemCollection fromJson(String json) {
		// The stored text is parsed as a JSON array, and that array becomes the collection's
		// contents.
		return new ItemCollection(JsonParser.INSTANCE.parseArray(json));
	}

	public AssessmentCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
