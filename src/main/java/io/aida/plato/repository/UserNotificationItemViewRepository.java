/*
 * Gives UserFeatureCache a parser that reads a single JSON object into a NotificationViewRecord
 * and an endpoint taken from the level. The cache is scoped by user and feature together.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.NotificationViewRecord;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class UserNotificationItemViewRepository extends UserFeatureCache<NotificationViewRecord> {
    @Override
    protected String getEndpoint() {
        // The table name is derived from the level rather than being a fixed string.
        return getLevel().tableName("user_my_notification_item_views");
    }

    @Override
    public NotificationViewRecord parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new NotificationViewRecord(JsonParser.INSTANCE.parseObject(json));
    }

    public UserNotificationItemViewRepository(Context context, Level level, String userId, String featureId) {
        // userId is passed on without a null check; only context, level and featureId are checked.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
