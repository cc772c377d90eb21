/*
 * Caches the feedback entries of one item. The item_id becomes the cache key, and each object of
 * the data array becomes a TimedMessage. buildFeedbackData turns the entries back into a JSON
 * array by reparsing each message's string form.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonParser;

public final class ItemFeedbackData extends CachedItem {

    private final List<TimedMessage> entries;
    private final String itemId;

    public ItemFeedbackData(JSONObject json) {
        super(json.toString());

        String itemId = JsonParser.INSTANCE.getString(json, "item_id");
        // A missing item id throws NullPointerException, because getKey returns this value as the
        // cache key.
        Objects.requireNonNull(itemId);
        this.itemId = itemId;
        JSONArray dataArray = JsonParser.INSTANCE.getArray(json, "data");
        entries = new ArrayList<>();

        int length = dataArray.length();
        for (int i=0; i<length; i++) {
            JSONObject jsonObject = JsonParser.INSTANCE.getObjectAt(dataArray, i);
            Objects.requireNonNull(jsonObject);
            TimedMessage timedMessage = new TimedMessage(jsonObject);
            entries.add(timedMessage);
        }
    }

    @Override
    public String getKey() {
        return itemId;
    }

    public final JsonArrayBuilder buildFeedbackData() {
        JsonArrayBuilder builder = new JsonArrayBuilder();
        for (TimedMessage message : entries) {
            try {
                // This depends on TimedMessage.toString producing JSON text. Any other text raises
                // JSONException, which is rethrown unchecked, so the caller gets a
                // RuntimeException.
                builder.add(new JSONObject(message.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return builder;
    }
}
