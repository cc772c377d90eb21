/*
 * Per-user, per-feature cache of blog views, parsed from a JSON object into an ItemEvent. It
 * supplies UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemEvent;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserBlogViewCache extends UserFeatureCache<ItemEvent> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_blog_views", so it follows the
		// constructor's Level.
		return level().tableName("user_blog_views");
	}

	@Override
	public ItemEvent fromJson(String json) {
		return new ItemEvent(JsonParser.INSTANCE.parseObject(json));
	}

	public UserBlogViewCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
