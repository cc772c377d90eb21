/*
 * Ties one feature's social tags to local storage: FeatureCache does the storing, and this class
 * names the table and turns stored JSON object text into SocialLinks.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.SocialLinks;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The social tags of one feature, kept as the JSON object the server sent.
 */
public final class SocialTagsRepository extends FeatureCache<SocialLinks> {
	@NotNull
	@Override
	protected String getTableName() {
		return "social_tags";
	}

	@Override
	protected SocialLinks createEmpty() {
		// SocialLinks is built from a JSONObject, so the empty value wraps a new empty object.
		return new SocialLinks(new JSONObject());
	}

	@Override
	public SocialLinks fromJson(String json) {
		// The stored text must be a JSON object here, not an array as in the list caches.
		return new SocialLinks(JsonParser.INSTANCE.parseObject(json));
	}

	public SocialTagsRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
