/*
 * Keeps a user's session RSVPs per feature as SessionCheck values. The table is derived by the
 * level from "user_session_rsvps", and each stored value is parsed from a JSON object.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SessionCheck;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionRsvpRepository extends UserFeatureCache<SessionCheck> {

    /**
     * Context, level, a possibly null user id and the feature id go to UserFeatureCache in that
     * order.
     */
    public SessionRsvpRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_session_rsvps");
    }


    @Override
    @NotNull
    public SessionCheck fromJson(@NotNull String json) {
        return new SessionCheck(JsonParser.INSTANCE.parseObject(json));
    }

}
