/*
 * Ties one feature's countdown timers to local storage: the FeatureCache base does the storing,
 * and this class names the table, turns stored JSON array text into a CountdownList and builds an
 * empty list.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.CountdownList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The countdown timers of one feature, kept as the JSON array the server sent.
 */
public final class CountdownTimerGateway extends FeatureCache<CountdownList> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, used as is rather than through level().tableName.
		return "countdown_timers";
	}

	@Override
	protected CountdownList createEmpty() {
		return new CountdownList();
	}

	@Override
	public CountdownList fromJson(String json) {
		return new CountdownList(JsonParser.INSTANCE.parseArray(json));
	}

	public CountdownTimerGateway(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
