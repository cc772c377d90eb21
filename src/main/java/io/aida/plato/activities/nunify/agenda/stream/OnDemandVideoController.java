package io.aida.plato.activities.nunify.agenda.stream;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import g.k.a.b.f0;
import g.k.a.b.n0.v.g_2;
import g.k.a.b.q0.n_2;
import g.k.a.b.r0.y_2;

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
   private f0 player;

   /**
    * Works when no player was created, for example when there is no manifest URL, and always
    * detaches the view.
    */
   private final void releasePlayer() {
      if (this.player != null) {
         this.player.h(true);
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
      agoraContainer.setVisibility(8);
      RelativeLayout hlsContainer = (RelativeLayout)this.view.findViewById(R.id.hls_videos_container);
      hlsContainer.setVisibility(8);
      RelativeLayout waitingContainer = (RelativeLayout)this.view.findViewById(R.id.waiting_for_hls_stream_container);
      waitingContainer.setVisibility(8);
      RelativeLayout onDemandContainer = (RelativeLayout)this.view.findViewById(R.id.ondemand_videos_container);
      onDemandContainer.setVisibility(8);
      LinearLayout webContainer = (LinearLayout)this.view.findViewById(R.id.web_videos_container);
      webContainer.setVisibility(8);
      Button joinNow = (Button)this.view.findViewById(R.id.join_now);
      joinNow.setVisibility(8);
      String manifestUrl = this.session.getVideoManifestUrl();
      if (manifestUrl != null) {
         // The on-demand container becomes visible only once a manifest URL exists to play.
         RelativeLayout visibleContainer = (RelativeLayout)this.view.findViewById(R.id.ondemand_videos_container);
         visibleContainer.setVisibility(0);
         g.k.a.b.p0.c_2 trackSelector = new g.k.a.b.p0.c_2(new g.k.a.b.p0.a_2.a_3(Plato.Companion.getBandwidthMeter()));
         this.player = g.k.a.b.j_2.a(this.activity, trackSelector);
         PlayerView playerView = (PlayerView)this.view.findViewById(R.id.ondemand_video_player);
         playerView.setPlayer(this.player);
         n_2 dataSourceFactory = new n_2(this.activity, y_2.z(this.activity, "ExoPlayer"));
         g_2.a_2 chunkSourceFactory = new g_2.a_2(dataSourceFactory);
         Uri uri = Uri.parse(manifestUrl);
         g.k.a.b.n0.v.d_2 mediaSource = new g.k.a.b.n0.v.d_2(uri, dataSourceFactory, chunkSourceFactory, null, null);
         if (this.player != null) {
            this.player.t(mediaSource);
         }

         if (this.player != null) {
            this.player.u(0);
         }

         if (this.player != null) {
            this.player.n(false);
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
