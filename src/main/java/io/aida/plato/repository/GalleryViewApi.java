/*
 * Stores one user's gallery item views for one feature: FeatureItemRepository, built from the
 * context, level, user id and feature id, does the storing, and this class supplies the level's
 * views table, an empty ItemLikeRecordList and the parsing of stored array text into that list.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.models.ItemLikeRecord;
import io.aida.plato.models.ItemLikeRecordList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-user views of gallery items, scoped by feature id.
 */
public final class GalleryViewApi extends FeatureItemRepository<ItemLikeRecord, ItemLikeRecordList> {

    /**
     * A null userId is accepted and passed to the base class unchanged.
     */
    public GalleryViewApi(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_gallery_item_views");
    }

    @Override
    @NotNull
    protected ItemLikeRecordList emptyList() {
        // A new list is built on each call, so callers never share one instance.
        return new ItemLikeRecordList();
    }

    @Override
    @NotNull
    public ItemLikeRecordList fromJson(@NotNull String json) {
        // The stored value is a JSON array.
        return new ItemLikeRecordList(JsonParser.INSTANCE.parseArray(json));
    }
}
