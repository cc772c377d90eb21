/*
 * Feature-scoped cache of lessons in the "lessons" table. It supplies FeatureCache with the table
 * name, an empty LessonList and parsing.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.LessonList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class LessonCache extends FeatureCache<LessonList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "lessons";
	}

	@Override
	protected LessonList createEmpty() {
		return new LessonList();
	}

	@Override
	public LessonList fromJson(String json) {
		// The stored text must be a JSON array; each entry goes into the LessonList.
		return new LessonList(JsonParser.INSTANCE.parseArray(json));
	}

	public LessonCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
