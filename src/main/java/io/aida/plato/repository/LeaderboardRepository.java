/*
 * Fills in ItemCache for a leaderboard: an empty UserList as the default, a parser that reads a
 * JSON array of users, and the endpoint "leaderboards". The cache is scoped to one team within a
 * feature.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardRepository extends ItemCache<UserList> {
    @Override
    protected UserList createEmpty() {
        return new UserList();
    }

    @Override
    public UserList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new UserList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "leaderboards";
    }

    public LeaderboardRepository(Context context, String featureId, String teamId, Level level) {
        // teamId is passed fourth, after level, the slot other item caches use for their item id;
        // the constructor's own parameters come in a different order, so this call reorders them.
        super(context, featureId,  level, teamId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(teamId, "teamId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
