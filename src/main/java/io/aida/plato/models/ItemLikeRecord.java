/*
 * Cache entry recording a like on an item, keyed by the JSON "item_id", which must be present;
 * "user_id" is read but not kept.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class ItemLikeRecord extends CachedItem {

    private final String itemId;

    public ItemLikeRecord(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser.getString(jsonObject, "user_id");
        itemId = Objects.requireNonNull(JsonParser.getString(jsonObject, "item_id"));
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
