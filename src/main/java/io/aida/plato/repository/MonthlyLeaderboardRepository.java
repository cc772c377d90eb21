/*
 * Same shape as LeaderboardRepository, holding a UserList parsed from a JSON array for one team
 * within a feature; only the endpoint name, "monthly_leaderboards", differs.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class MonthlyLeaderboardRepository extends ItemCache<UserList> {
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
        return "monthly_leaderboards";
    }

    public MonthlyLeaderboardRepository(Context context, String featureId, String teamId, Level level) {
        // teamId goes into the item-id slot after level, although the constructor lists it before
        // level.
        super(context, featureId,  level, teamId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(teamId, "teamId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
