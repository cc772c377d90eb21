/*
 * Represents a feature usage event stored as a CachedItem whose key is the item id. EventFactory
 * assembles the event JSON, stamping the current time in seconds. It then passes that JSON through
 * the same constructor used for events parsed from elsewhere.
 */
package io.aida.plato.models;

import java.util.Date;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class FeatureEvent extends CachedItem {
    private final String itemId;


    /**
     * Two events for the same item id share a cache key.
     */
    @Override
    @NotNull
    public String getKey() {
        return itemId;
    }

    public FeatureEvent(@NotNull JSONObject json) {
        super(json.toString());

        JsonParser.INSTANCE.getString(json, "event");
        JsonParser.INSTANCE.getString(json, "user_id");
        JsonParser.INSTANCE.getString(json, "feature_id");

        // item_id is required; checkNotNull throws when it is absent, including from createEvent
        // if a null itemId is passed.
        String itemId = JsonParser.INSTANCE.getString(json, "item_id");
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
        JsonParser.INSTANCE.getLong(json, "timestamp");
    }

    /**
     * A private constructor keeps the single shared instance in the static field factory as the
     * only way to reach createEvent.
     */
    public static final class EventFactory {
        private EventFactory() {
        }

        @NotNull
        public final FeatureEvent createEvent(@NotNull String event, @Nullable String userId, @Nullable String featureId, @NotNull String itemId) {
            JsonBuilder json = new JsonBuilder();
            json.put("event", event);
            json.put("user_id", userId);
            json.put("item_id", itemId);
            json.put("feature_id", featureId);
            // Seconds since the epoch
            json.putDouble("timestamp", (double) (new Date().getTime() / 1000));
            JSONObject jsonObject = json.build();
            return new FeatureEvent(jsonObject);
        }

    }

    public static final EventFactory factory = new EventFactory();
}
