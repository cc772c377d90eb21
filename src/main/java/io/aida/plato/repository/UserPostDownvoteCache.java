/*
 * Per-user, per-feature cache of post downvotes, parsed from a JSON object into an ItemRecord. It
 * supplies UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserPostDownvoteCache extends UserFeatureCache<ItemRecord> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_post_downvotes", so it follows the
		// constructor's Level.
		return level().tableName("user_post_downvotes");
	}

	@Override
	public ItemRecord fromJson(String json) {
		return new ItemRecord(JsonParser.INSTANCE.parseObject(json));
	}

	public UserPostDownvoteCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
