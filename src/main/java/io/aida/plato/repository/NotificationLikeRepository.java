/*
 * Supplies AssessmentRequester with a parser that reads one JSON object into an ItemViewRecord and
 * an endpoint derived from the level. Unlike the list caches, it parses a single object rather
 * than an array and is scoped by user instead of feature.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ItemViewRecord;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationLikeRepository extends AssessmentRequester<ItemViewRecord> {
    @Override
    protected String getEndpoint() {
        // The endpoint comes from getLevel().tableName, not from a fixed string, so it follows the
        // level this repository was built with.
        return getLevel().tableName("user_notification_likes");
    }

    @Override
    public ItemViewRecord parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new ItemViewRecord(JsonParser.INSTANCE.parseObject(json));
    }

    public NotificationLikeRepository(Context context, Level level, String userId) {
        // userId is passed on without a null check, unlike context and level.
        super(context, level, userId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
