/*
 * Per-user, per-feature cache of presentation likes, parsed from a JSON object into an
 * ItemViewRecord. It supplies UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemViewRecord;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserPresentationLikeCache extends UserFeatureCache<ItemViewRecord> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_presentation_likes", so it follows the
		// constructor's Level.
		return level().tableName("user_presentation_likes");
	}

	@Override
	public ItemViewRecord fromJson(String json) {
		return new ItemViewRecord(JsonParser.INSTANCE.parseObject(json));
	}

	public UserPresentationLikeCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
