/*
 * Plays one YouTube video fullscreen and records the user's interaction with it. onCreate reads
 * the level and the video, item, album and feature ids from extras, embeds a YouTube player
 * fragment, and starts the video once the player initializes. When playback ends, checkAndLikeItem
 * goes through the login guard and stores an ItemAlbumEvent for the item through
 * AlbumGalleryFeature if none exists yet. Player errors and initialization failures appear as
 * toasts.
 */
package io.aida.plato.activities.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ItemAlbumEvent;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.AlbumGalleryFeature;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class YouTubeFullScreenPlayerActivity extends AppCompatActivity {
   /**
    * Set from extras in onCreate; the null checks elsewhere throw if it is read before then.
    */
   private Level level;
   private String videoId;
   private String albumId;
   private String featureSelectionId;
   private String itemId;
   private LocalizedStringProvider translator;

   /**
    * Saves an event only when album_id was given and no event is found for the item id, so ending
    * the same video again adds no second event. The event carries the current user id plus the
    * item, feature selection and album ids, and saveAndSync stores it.
    */
   private final void checkAndLikeItem() {
      Level currentLevel = this.level;
      if (currentLevel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("level");
      }

      // The recording step is handed to LoginGuard as an Action, and LoginGuard decides when it
      // runs for this level.
      LoginGuard.requireLogin(this, currentLevel, new Action() {
         @Override
         public final void run() {
            if (YouTubeFullScreenPlayerActivity.this.albumId != null) {
               String featureId = YouTubeFullScreenPlayerActivity.this.featureSelectionId;
               Intrinsics.checkNotNull(featureId);
               Level repositoryLevel = YouTubeFullScreenPlayerActivity.this.level;
               Intrinsics.checkNotNull(repositoryLevel);
               String album = YouTubeFullScreenPlayerActivity.this.albumId;
               Intrinsics.checkNotNull(album);
               BaseRemoteListRepository<ItemAlbumEvent> repository = new AlbumGalleryFeature(YouTubeFullScreenPlayerActivity.this, featureId, repositoryLevel, album);
               String id = YouTubeFullScreenPlayerActivity.this.itemId;
               // item_id is required at this point; with album_id present but item_id missing,
               // checkNotNull throws.
               Intrinsics.checkNotNull(id);
               ItemAlbumEvent event = (ItemAlbumEvent)repository.findById(id);
               if (event == null) {
                  JsonBuilder builder = new JsonBuilder();
                  builder.put("user_id", CurrentUser.INSTANCE.getUserId(YouTubeFullScreenPlayerActivity.this, YouTubeFullScreenPlayerActivity.this.level));
                  builder.put("item_id", YouTubeFullScreenPlayerActivity.this.itemId);
                  builder.put("feature_selection_id", YouTubeFullScreenPlayerActivity.this.featureSelectionId);
                  builder.put("album_id", YouTubeFullScreenPlayerActivity.this.albumId);
                  JSONObject json = builder.build();
                  repository.saveAndSync(new ItemAlbumEvent(json));
               }
            }

         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      Intrinsics.checkNotNullExpressionValue(intent, "intent");
      Bundle outerExt = intent.getExtras();
      Level.Factory factory = Level.factory;
      JsonParser parser = JsonParser.INSTANCE;
      Intrinsics.checkNotNull(outerExt);
      String levelString = outerExt.getString("level");
      Intrinsics.checkNotNull(levelString);
      Intrinsics.checkNotNullExpressionValue(levelString, "extras!!.getString(\"level\")!!");
      // The level extra is JSON text and is required; a missing value throws before any view is
      // built.
      this.level = factory.fromJson(parser.parseObject(levelString));
      this.videoId = outerExt.getString("video_id");
      this.itemId = outerExt.getString("item_id");
      this.albumId = outerExt.getString("album_id");
      this.featureSelectionId = outerExt.getString("feature_id");
      Level currentLevel = this.level;
      if (currentLevel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("level");
      }

      Intrinsics.checkNotNull(currentLevel);
      this.translator = new LocalizedStringProvider(this, currentLevel);
      currentLevel = this.level;
      if (currentLevel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("level");
      }

      // Video id and feature id are required, and without them the activity fails with
      // IllegalStateException. Item and album ids are optional and only affect recording.
      if (!(currentLevel != null && this.videoId != null && this.featureSelectionId != null)) {
         throw new IllegalStateException("YouTubeFullScreenPlayerActivity needs video id and feature selection id".toString());
      }

      // Android requires window features to be requested before setContentView, so this step must
      // stay ahead of it.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.youtube_fullscreen);
      com.google.android.youtube.player.YouTubePlayerSupportFragment playerFragment = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
      transaction.replace(R.id.youtube_layout, playerFragment);
      transaction.commit();
      // The API key comes from a string resource, and the listener is called once the player is
      // ready or has failed.
      playerFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
         @Override
         public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            Intrinsics.checkNotNullParameter(provider, "provider");
            Intrinsics.checkNotNullParameter(player, "player");
            player.setFullscreen(true);
            player.setFullscreenControlFlags(0);
            // A player restored with its earlier state does not load the video again, so playback
            // is not restarted.
            if (!wasRestored) {
               player.loadVideo(YouTubeFullScreenPlayerActivity.this.videoId);
               player.play();
            }

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
               @Override
               public void onAdStarted() {
               }

               @Override
               public void onLoaded(String s) {
                  Intrinsics.checkNotNullParameter(s, "s");
               }

               @Override
               public void onLoading() {
               }

               // Records the item as viewed once the player reports this state
               @Override
               public void onVideoEnded() {
                  YouTubeFullScreenPlayerActivity.this.checkAndLikeItem();
               }

               @Override
               public void onVideoStarted() {
               }

               @Override
               public void onError(YouTubePlayer.ErrorReason errorReason) {
                  Intrinsics.checkNotNullParameter(errorReason, "errorReason");
                  // If the translator is not set, the toast gets a null message.
                  ToastUtils.showInfoToast(YouTubeFullScreenPlayerActivity.this, YouTubeFullScreenPlayerActivity.this.translator == null ? null : YouTubeFullScreenPlayerActivity.this.translator.getString("gallery.message.error"));
               }
            });
         }

         @Override
         public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            Intrinsics.checkNotNullParameter(provider, "provider");
            Intrinsics.checkNotNullParameter(youTubeInitializationResult, "youTubeInitializationResult");
            // The failure result's text is shown as it is, without localization.
            String message = youTubeInitializationResult.toString();
            ToastUtils.showInfoToast(YouTubeFullScreenPlayerActivity.this, message);
         }
      });
   }

}
