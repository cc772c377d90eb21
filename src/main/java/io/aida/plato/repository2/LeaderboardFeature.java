/*
 * Remote repository for the "leaderboards" resource of a feature, cached in a
 * TeamLeaderboardCache, and it adds a team flag to every query it builds.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.RewardList;
import io.aida.plato.repository.TeamLeaderboardCache;
import io.aida.plato.data.loader.BaseRemoteRepository;

import org.jetbrains.annotations.NotNull;

public final class LeaderboardFeature extends BaseRemoteRepository<RewardList> {

    public LeaderboardFeature(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level, new TeamLeaderboardCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "leaderboards";
    }

    @Override
    @NotNull
    protected String getVersion() {
        return "";
    }

    @Override
    protected String buildQuery(@NotNull String before, @NotNull String after) {
        return super.buildQuery(before, after)+"&use_teams=true";
    }
}
