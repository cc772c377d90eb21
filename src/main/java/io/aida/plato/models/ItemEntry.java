/*
 * Wraps a cached JSON record whose cache key is its required "item_id". A missing id makes
 * construction fail, and getKey returns that id.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class ItemEntry extends CachedItem {
    private final String itemId;

    public ItemEntry(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.INSTANCE.getString(jsonObject, "user_id");
        String itemId = JsonParser.INSTANCE.getString(jsonObject, "item_id");
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
    }

    @Override
    public String getKey() {
        return this.itemId;
    }
}
