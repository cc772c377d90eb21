/*
 * Cache entry for a viewed notification, keyed by its required "item_id" and carrying the
 * notification itself as a FeedPost.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class NotificationViewRecord extends CachedItem {
    private final FeedPost myNotification;
    private final String itemId;

    public NotificationViewRecord(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        jsonParser.getString(jsonObject, "user_id");
        String itemId = jsonParser.getString(jsonObject, "item_id");
        kotlin.jvm.internal.Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
        // A missing "my_notification" becomes an empty JSONObject, so a FeedPost is still built
        // from it.
        JSONObject notificationJson = jsonParser.getObjectOrDefault(jsonObject, "my_notification", new JSONObject());
        this.myNotification = new FeedPost(notificationJson);
    }

    @Override // io.aida.plato.models.CachedItem
    public String getKey() {
        return this.itemId;
    }

    public final FeedPost getMyNotification() {
        return this.myNotification;
    }
}
