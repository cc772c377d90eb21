/*
 * Feature-scoped cache of notifications, kept in the "my_notifications" table as a FeedPostList.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.FeedPostList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class NotificationCache extends FeatureCache<FeedPostList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "my_notifications";
	}

	@Override
	protected FeedPostList createEmpty() {
		return new FeedPostList();
	}

	@Override
	public FeedPostList fromJson(String json) {
		// The stored text must be a JSON array, which becomes the post list's contents; an empty
		// list stands for no data.
		return new FeedPostList(JsonParser.INSTANCE.parseArray(json));
	}

	public NotificationCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
