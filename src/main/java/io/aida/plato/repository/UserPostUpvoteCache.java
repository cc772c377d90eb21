/*
 * Per-user, per-feature cache of post upvotes, parsed from a JSON object into an ItemReference. It
 * supplies UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemReference;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserPostUpvoteCache extends UserFeatureCache<ItemReference> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_post_upvotes", so it follows the
		// constructor's Level.
		return level().tableName("user_post_upvotes");
	}

	@Override
	public ItemReference fromJson(String json) {
		return new ItemReference(JsonParser.INSTANCE.parseObject(json));
	}

	public UserPostUpvoteCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
