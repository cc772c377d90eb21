/*
 * Cache entry keyed by the item id read from a JSON object, with the raw JSON passed to the
 * CachedItem base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ItemEvent extends CachedItem {
    @NotNull
    private final String itemId;

    @Override
    @NotNull
    public String getKey() {
        return this.itemId;
    }

    public ItemEvent(@NotNull final JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.INSTANCE.getString(jsonObject,"user_id");
        final String itemIdValue = JsonParser.INSTANCE.getString(jsonObject,"item_id");
        // A missing 'item_id' throws NullPointerException here, because the cache key must not be
        // null.
        Intrinsics.checkNotNull(itemIdValue);
        this.itemId = itemIdValue;

    }
}
