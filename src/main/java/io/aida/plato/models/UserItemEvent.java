/*
 * Caches an item event from JSON under its item_id, which getKey returns.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class UserItemEvent extends CachedItem {
    private final String itemId;

    @Override
    public String getKey() {
        return this.itemId;
    }

    public UserItemEvent(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.INSTANCE.getString(jsonObject, "user_id");
        // item_id is required. A null value fails checkNotNull, so no cached item is built without
        // a key.
        String itemId = JsonParser.INSTANCE.getString(jsonObject, "item_id");
        Intrinsics.checkNotNull(itemId);

        this.itemId = itemId;
    }
}
