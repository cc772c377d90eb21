/*
 * Ties one feature's social feed to local storage: FeatureCache does the storing, and this class
 * names the table, parses stored JSON array text into a Timeline and builds an empty one for the
 * base class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.Timeline;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The social wall items of one feature, kept as the JSON array the server sent.
 */
public final class SocialRepository extends FeatureCache<Timeline> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, not passed through level().tableName.
		return "social_feed";
	}

	@Override
	protected Timeline createEmpty() {
		return new Timeline();
	}

	@Override
	public Timeline fromJson(String json) {
		return new Timeline(JsonParser.INSTANCE.parseArray(json));
	}

	public SocialRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
