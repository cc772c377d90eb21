/*
 * Records which album an item belongs to as a CachedItem keyed by the item id. The album id may be
 * absent.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ItemAlbumEvent extends CachedItem {
    @NotNull
    private final String itemId;
    @Nullable
    private final String albumId;


    @Override
    @NotNull
    public String getKey() {
        return itemId;
    }

    @Nullable
    public final String getAlbumId() {
        return this.albumId;
    }

    public ItemAlbumEvent(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        JsonParser.INSTANCE.getString(jsonObject, "user_id");

        // item_id is required and becomes the cache key; a missing one throws in checkNotNull.
        String itemId = JsonParser.INSTANCE.getString(jsonObject, "item_id");
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
        // Returns null when there is no "album_id", which getAlbumId passes on unchanged.
        this.albumId = JsonParser.INSTANCE.getString(jsonObject, "album_id");
        JsonParser.INSTANCE.getString(jsonObject, "feature_selection_id");
    }
}
