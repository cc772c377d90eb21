/*
 * Ties one feature's unread status to local storage: FeatureCache does the storing, and this class
 * names the table and turns stored JSON object text into an UnreadStatus.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.UnreadStatus;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The unread status of one notifications feature, kept as one JSON object.
 */
public final class UnreadStatusRepository extends FeatureCache<UnreadStatus> {
	@NotNull
	@Override
	protected String getTableName() {
		return "feature_status";
	}

	@Override
	protected UnreadStatus createEmpty() {
		// UnreadStatus is built from a JSONObject, so the empty value wraps a new empty object.
		return new UnreadStatus(new JSONObject());
	}

	@Override
	public UnreadStatus fromJson(String json) {
		// The stored text must be a JSON object, not an array.
		return new UnreadStatus(JsonParser.INSTANCE.parseObject(json));
	}

	public UnreadStatusRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
