/*
 * Per-user, per-feature cache of private message likes, parsed from a JSON object into an
 * ItemViewRecord. It supplies UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemViewRecord;
import io.aida.plato.util.json.JsonParser;

public final class UserPrivateMessageLikeCache extends UserFeatureCache<ItemViewRecord> {
	@Override
	protected String getRemoteKey() {
		// The base name is "user_private_messages_likes", with "messages" in the plural, and
		// level().tableName turns it into the key.
		return level().tableName("user_private_messages_likes");
	}

	@Override
	public ItemViewRecord fromJson(String json) {
		return new ItemViewRecord(JsonParser.INSTANCE.parseObject(json));
	}

	public UserPrivateMessageLikeCache(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull Level level, @org.jetbrains.annotations.Nullable String userId, @org.jetbrains.annotations.NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
