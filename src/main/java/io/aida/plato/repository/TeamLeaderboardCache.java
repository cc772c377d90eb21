/*
 * Feature-scoped cache of team leaderboard rewards, kept in the "team_leaderboards" table as a
 * RewardList.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.models.RewardList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class TeamLeaderboardCache extends FeatureCache<RewardList> {
	@NotNull
	@Override
	protected String getTableName() {
		return "team_leaderboards";
	}

	@Override
	protected RewardList createEmpty() {
		return new RewardList();
	}

	@Override
	public RewardList fromJson(String json) {
		// The stored text must be a JSON array, which becomes the RewardList's contents; an empty
		// list stands for no data.
		return new RewardList(JsonParser.INSTANCE.parseArray(json));
	}

	public TeamLeaderboardCache(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
		super(context, featureId, level);
	}
}
