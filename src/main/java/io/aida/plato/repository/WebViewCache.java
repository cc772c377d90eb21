/*
 * Ties one feature's web views to local storage: FeatureCache does the storing, and this class
 * names the table, parses stored JSON array text into a LinkList and builds an empty list for the
 * base class.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.LinkList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * The web views of one feature, kept as the JSON array the server sent.
 */
public final class WebViewCache extends FeatureCache<LinkList> {
	@NotNull
	@Override
	protected String getTableName() {
		// A fixed name, not passed through level().tableName.
		return "web_views";
	}

	@Override
	protected LinkList createEmpty() {
		return new LinkList();
	}

	@Override
	public LinkList fromJson(String json) {
		return new LinkList(JsonParser.INSTANCE.parseArray(json));
	}

	public WebViewCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
