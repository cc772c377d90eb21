package io.aida.plato.activities.nunify.agenda.stream;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.aida.plato.Plato;
import io.aida.plato.R;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.models.Session;

/**
 * Plays a recorded session from its video manifest URL. Live stream and connection events are
 * ignored.
 */
public final class OnDemandVideoController implements VideoController {
   private final Activity activity;
   private final View view;
   private final Session session;
   private SimpleExoPlayer player;

   /**
    * Works when no player was created, for example when there is no manifest URL, and always
    * detaches the view.
    */
   private final void releasePlayer() {
      if (this.player != null) {
         this.player.stop(true);
      }

      if (this.player != null) {
         this.player.release();
      }

      this.player = null;
      PlayerView playerView = (PlayerView)this.view.findViewById(R.id.ondemand_video_player);
      playerView.setPlayer(null);
   }

   @Override
   public void release() {
      this.releasePlayer();
   }

   @Override
   public void show() {
      // Every container is hidden first, including the on-demand one. With no manifest URL,
      // nothing is shown and no player is created.
      RelativeLayout agoraContainer = (RelativeLayout)this.view.findViewById(R.id.agora_videos_container_container);
      agoraContainer.setVisibility(View.GONE);
      RelativeLayout hlsContainer = (RelativeLayout)this.view.findViewById(R.id.hls_videos_container);
      hlsContainer.setVisibility(View.GONE);
      RelativeLayout waitingContainer = (RelativeLayout)this.view.findViewById(R.id.waiting_for_hls_stream_container);
      waitingContainer.setVisibility(View.GONE);
      RelativeLayout onDemandContainer = (RelativeLayout)this.view.findViewById(R.id.ondemand_videos_container);
      onDemandContainer.setVisibility(View.GONE);
      LinearLayout webContainer = (LinearLayout)this.view.findViewById(R.id.web_videos_container);
      webContainer.setVisibility(View.GONE);
      Button joinNow = (Button)this.view.findViewById(R.id.join_now);
      joinNow.setVisibility(View.GONE);
      String manifestUrl = this.session.getVideoManifestUrl();
      if (manifestUrl != null) {
         // The on-demand container becomes visible only once a manifest URL exists to play.
         RelativeLayout visibleContainer = (RelativeLayout)this.view.findViewById(R.id.ondemand_videos_container);
         visibleContainer.setVisibility(View.VISIBLE);
         com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory());
         this.player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(this.activity, trackSelector);
         PlayerView playerView = (PlayerView)this.view.findViewById(R.id.ondemand_video_player);
         playerView.setPlayer(this.player);
         DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.activity, Util.getUserAgent(this.activity, "ExoPlayer"));
         DefaultDashChunkSource.Factory chunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
         Uri uri = Uri.parse(manifestUrl);
         com.google.android.exoplayer2.source.dash.DashMediaSource mediaSource = new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(chunkSourceFactory, dataSourceFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
         if (this.player != null) {
            this.player.prepare(mediaSource);
         }

         if (this.player != null) {
            this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
         }

         if (this.player != null) {
            this.player.setPlayWhenReady(false);
         }
      }

   }

   @Override
   public void onStreamStarted() {
   }

   @Override
   public void onStreamStopped() {
   }

   @Override
   public void onConnectionChanged(boolean connected) {
   }

   public OnDemandVideoController(Activity activity, View view, SessionRepository sessionsService, UserApi userService, Session session) {
      super();
      this.activity = activity;
      this.view = view;
      this.session = session;
   }
}
