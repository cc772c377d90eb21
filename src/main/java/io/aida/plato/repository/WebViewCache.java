package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.ChoiceList3;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The web views of one feature, kept as the JSON array the server sent.
 */
public final class WebViewCache extends FeatureCache<ChoiceList3> {
	@NotNull
	@Override
	protected String getTableName() {
		return "web_views";
	}

	@Override
	protected ChoiceList3 createEmpty() {
		return new ChoiceList3();
	}

	@Override
	public ChoiceList3 fromJson(String json) {
		return new ChoiceList3(JsonParser.parser.parseArray(json));
	}

	public WebViewCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
