package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.ItemList2;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Caches a feature's lessons. Stored text must be a JSON array, and createEmpty gives a list with
 * no lessons.
 */
public final class LessonCache extends FeatureCache<ItemList2> {
	@NotNull
	@Override
	protected String getTableName() {
		return "lessons";
	}

	@Override
	protected ItemList2 createEmpty() {
		return new ItemList2();
	}

	@Override
	public ItemList2 fromJson(String json) {
		return new ItemList2(JsonParser.parser.parseArray(json));
	}

	public LessonCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
