/*
 * Loads a leaderboard as a UserList. The includeMonthly flag picks the cache, either the monthly
 * one or the plain leaderboard one, both keyed by team, and also adds period=monthly to the query.
 * A non-blank team id adds team_id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.repository.MonthlyLeaderboardRepository;
import io.aida.plato.models.UserList;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class LeaderboardRepository extends BaseRemoteRepository<UserList> {
    private final boolean includeMonthly;
    private final String teamId;

    public LeaderboardRepository(Context context, String endPoint, String teamId, Level level, boolean includeMonthly) {
        super(context, endPoint, level,
                includeMonthly ? new MonthlyLeaderboardRepository(context, endPoint, teamId, level)
                : new io.aida.plato.repository.LeaderboardRepository(context, endPoint, teamId, level));
        this.teamId = teamId;
        this.includeMonthly = includeMonthly;
    }

    @Override
    protected String buildQuery(String beforeCursor, String afterCursor) {
        String query;
        // Extra parameters are joined with '&' after the base query, so a monthly board for team
        // "t1" gives <base>&period=monthly&team_id=t1.
        query = super.buildQuery(beforeCursor, afterCursor);
        if (this.includeMonthly) {
            query = query + "&period=monthly";
        }
        // isBlank treats a whitespace-only id as blank, so "  " adds no team_id.
        if (!kotlin.text.StringsKt.isBlank(this.teamId)) {
            query = query + "&team_id=" + this.teamId;
        }
        return query;
    }

    @Override
    protected String getResourcePath() {
        return "leaderboards";
    }

    /**
     * Gives the base class an empty version string in place of the inherited one.
     */
    @Override
    protected String getVersion() {
        return "";
    }
}
