/*
 * Gives read-only access to leaderboard settings JSON: each getter reads one boolean key and falls
 * back to a default when the key is absent. A null accessor is replaced by one over an empty
 * object. In that case all getters return their defaults: true for show_all_time_rankings and
 * false for the other four.
 */
package io.aida.plato.activities.leaderboards;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardSettings {
   private JsonAccessor settings;

   public final boolean isFilterByTeams() {
      JsonAccessor current = this.settings;
      Intrinsics.checkNotNull(current);
      return current.getBoolean("filter_by_teams", false);
   }

   public final boolean isShowAllTimeRankings() {
      JsonAccessor current = this.settings;
      Intrinsics.checkNotNull(current);
      return current.getBoolean("show_all_time_rankings", true);
   }

   public final boolean isShowMonthlyRankings() {
      JsonAccessor current = this.settings;
      Intrinsics.checkNotNull(current);
      return current.getBoolean("show_monthly_rankings", false);
   }

   public final boolean isShowPoints() {
      JsonAccessor current = this.settings;
      Intrinsics.checkNotNull(current);
      return current.getBoolean("show_points", false);
   }

   public final boolean isUseTeams() {
      JsonAccessor current = this.settings;
      Intrinsics.checkNotNull(current);
      return current.getBoolean("use_teams", false);
   }

   public LeaderboardSettings(JsonAccessor json) {
      if (json == null) {
         // An empty object makes every lookup miss, so each getter returns its default.
         this.settings = new JsonAccessor(new JSONObject());
      } else {
         this.settings = json;
      }

   }
}
