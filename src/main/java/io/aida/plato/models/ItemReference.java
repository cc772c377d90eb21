/*
 * Holds a reference to an item as a cached entry whose cache key is the required item_id;
 * construction throws when item_id is missing, so getKey never returns null.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class ItemReference extends CachedItem {

    private final String itemId;

    @Override
    public String getKey() {
        return itemId;
    }

    public ItemReference(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.INSTANCE.getString(jsonObject, "user_id");
        String item = JsonParser.INSTANCE.getString(jsonObject, "item_id");
        Intrinsics.checkNotNull(item);
        itemId = item;
    }
}
