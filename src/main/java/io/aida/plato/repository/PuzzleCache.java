/*
 * Ties one feature's puzzles to local storage: FeatureCache does the storing, and this class names
 * the table, parses stored JSON array text into a PuzzleList and builds an empty list for the base
 * class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.PuzzleList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The puzzles of one feature, kept as the JSON array the server sent.
 */
public final class PuzzleCache extends FeatureCache<PuzzleList> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, not passed through level().tableName.
		return "puzzles";
	}

	@Override
	protected PuzzleList createEmpty() {
		return new PuzzleList();
	}

	@Override
	public PuzzleList fromJson(String json) {
		return new PuzzleList(JsonParser.INSTANCE.parseArray(json));
	}

	public PuzzleCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
