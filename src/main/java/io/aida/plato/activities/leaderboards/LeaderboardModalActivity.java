/*
 * Shows the leaderboard for one team in a modal screen. onCreate reads a feature id and an
 * optional team JSON string from the intent extras, rebuilds the team as a Reward, and builds a
 * MultiLeaderboardFragment. The fragment's arguments carry the level, the feature id, a
 * team-filter flag and the team turned back into a string. The fragment replaces the container in
 * the feature_modal layout and is told to load content on each resume, so onCreate must have set
 * it first.
 */
package io.aida.plato.activities.leaderboards;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.Reward;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardModalActivity extends ModalActivity {
   private String featureId;
   /**
    * Stays null when the intent has no "team" extra; the title then falls back to an empty string
    * and the fragment gets a null "team" argument.
    */
   private Reward team;
   private StarterFragment leaderboardFragment;

   private final StarterFragment createFragment() {
      MultiLeaderboardFragment fragment = new MultiLeaderboardFragment();
      Bundle bundle = new Bundle();
      ArgumentsHelper.putLevel(bundle, this.getLevel());
      bundle.putString("feature_id", this.featureId);
      // Always true for fragments built here.
      bundle.putBoolean("from_team_filter", true);
      JsonModel currentTeam = this.team;
      // The Reward parsed in onCreate is serialized back to its JSON string form for the fragment.
      bundle.putString("team", currentTeam != null ? currentTeam.toString() : null);
      fragment.setArguments(bundle);
      return (StarterFragment)fragment;
   }

   @Override
   protected void onAction() {
      this.markReady();
   }

   @Override
   protected void dismiss() {
      this.finish();
      // The closing transition fades the next screen in and slides this one out from top to
      // bottom.
      this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
   }

   @Override
   protected String getModalTitle() {
      Reward currentTeam = this.team;
      if (currentTeam != null) {
         String name = currentTeam.getName();
         // A team without a name also yields an empty title, never null.
         return name != null ? name : "";
      } else {
         return "";
      }
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.feature_modal;
   }

   @Override
   public void initData() {
   }

   @Override
   public void initViews() {
   }

   @Override
   public void refresh() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      Intrinsics.checkNotNullExpressionValue(intent, "intent");
      Bundle extras = intent.getExtras();
      // Extras are required; launching this activity without any makes this check fail.
      Intrinsics.checkNotNull(extras);
      this.featureId = extras.getString("feature_id");
      String teamString = extras.getString("team");
      if (teamString != null) {
         JsonParser parser = JsonParser.INSTANCE;
         Intrinsics.checkNotNullExpressionValue(teamString, "it");
         JSONObject teamJson = parser.parseObject(teamString);
         this.team = new Reward(teamJson);
      }

      FragmentManager manager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
      FragmentTransaction transaction = manager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      StarterFragment fragment;

      fragment = createFragment();
      this.leaderboardFragment = fragment;
      Intrinsics.checkNotNull(fragment);
      transaction.replace(R.id.fragment_container, (StarterFragment)this.leaderboardFragment);
      transaction.commit();
      // The modal's action button is not used for this screen.
      this.hideActionButton();
   }

   @Override
   protected void onResume() {
      super.onResume();
      StarterFragment fragment = this.leaderboardFragment;
      Intrinsics.checkNotNull(fragment);
      // Runs on every resume, including the first one right after onCreate, so the leaderboard
      // reloads each time the modal returns to the foreground.
      fragment.loadContent();
   }
}
