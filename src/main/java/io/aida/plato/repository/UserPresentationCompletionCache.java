/*
 * Per-user, per-feature cache of presentation completions, parsed from a JSON object into an
 * ItemEntry. It supplies UserFeatureCache with a level-specific remote key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemEntry;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserPresentationCompletionCache extends UserFeatureCache<ItemEntry> {
	@Override
	protected String getRemoteKey() {
		// The key is level().tableName applied to "user_presentation_completions", so it follows
		// the constructor's Level.
		return level().tableName("user_presentation_completions");
	}

	@Override
	public ItemEntry fromJson(String json) {
		return new ItemEntry(JsonParser.INSTANCE.parseObject(json));
	}

	public UserPresentationCompletionCache(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
