/*
 * Gives UserFeatureCache a parser that reads one JSON object into a PollOptionRef and an endpoint
 * taken from the level. The cache is scoped by user and feature together.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PollOptionRef;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class PollAnswerRepository extends UserFeatureCache<PollOptionRef> {
    @Override
    protected String getEndpoint() {
        // The table name comes from the level rather than being a fixed string.
        return getLevel().tableName("user_poll_answers");
    }

    @Override
    public PollOptionRef parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new PollOptionRef(JsonParser.INSTANCE.parseObject(json));
    }

    public PollAnswerRepository(Context context, Level level, String userId, String featureId) {
        // userId is passed on unchecked; only context, level and featureId are null-checked.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
