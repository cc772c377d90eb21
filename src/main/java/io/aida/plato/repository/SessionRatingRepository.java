/*
 * Stores one user's session ratings per feature through UserFeatureCache. The table is derived by
 * the level from "user_session_ratings", and each stored JSON object is turned into a
 * SessionRating.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SessionRating;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionRatingRepository extends UserFeatureCache<SessionRating> {

    public SessionRatingRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_session_ratings");
    }


    @Override
    @NotNull
    public SessionRating fromJson(@NotNull String json) {
        // Each stored value is a single object, not a list.
        return new SessionRating(JsonParser.INSTANCE.parseObject(json));
    }

}
