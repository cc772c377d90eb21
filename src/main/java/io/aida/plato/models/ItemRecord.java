/*
 * Caches a record for one item, keyed by the item_id string read from its JSON, and keeps the raw
 * JSON through CachedItem.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class ItemRecord extends CachedItem {

    private final String itemId;

    public ItemRecord(JSONObject jsonObject) {
        super(jsonObject.toString());

        String userId = JsonParser.INSTANCE.getString(jsonObject, "user_id");

        String itemId = JsonParser.INSTANCE.getString(jsonObject, "item_id");
        // Without an item id there is no key, so construction fails with NullPointerException.
        Objects.requireNonNull(itemId);
        this.itemId = itemId;
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
