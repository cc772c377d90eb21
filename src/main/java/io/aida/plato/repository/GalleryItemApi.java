/*
 * Keeps a user's gallery item likes for one feature on the device: UserFeatureCache, given the
 * level, user id and feature id, does the storing, while this class picks the table and parses
 * each stored JSON object into an ItemViewRecord.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemViewRecord;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's likes of gallery items of one feature, kept until the server has them.
 */
public final class GalleryItemApi extends UserFeatureCache<ItemViewRecord> {
	@Override
	protected String getTableName() {
		// The name comes from the level's tableName, unlike the fixed names of the feature caches.
		return level().tableName("user_gallery_item_likes");
	}

	@Override
	public ItemViewRecord fromJson(String json) {
		return new ItemViewRecord(JsonParser.INSTANCE.parseObject(json));
	}

	public GalleryItemApi(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
		super(context, level, userId, featureId);
	}
}
