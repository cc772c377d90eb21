package io.aida.plato.activities.nunify.agenda.stream;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.aida.plato.R;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.models.Session;

/**
 * Shows the session's stream URL in an iframe inside a WebView. Stream and connection events are
 * ignored.
 */
public final class WebVideoController implements VideoController {
   private final Activity activity;
   private final View view;
   private final Session session;

   @Override
   public void show() {
      // Every other container and the join button are
      // hidden, so only the web container shows.
      RelativeLayout agoraContainer = (RelativeLayout)this.view.findViewById(R.id.agora_videos_container_container);
      agoraContainer.setVisibility(View.GONE);
      RelativeLayout hlsContainer = (RelativeLayout)this.view.findViewById(R.id.hls_videos_container);
      hlsContainer.setVisibility(View.GONE);
      RelativeLayout waitingContainer = (RelativeLayout)this.view.findViewById(R.id.waiting_for_hls_stream_container);
      waitingContainer.setVisibility(View.GONE);
      RelativeLayout onDemandContainer = (RelativeLayout)this.view.findViewById(R.id.ondemand_videos_container);
      onDemandContainer.setVisibility(View.GONE);
      Button joinNow = (Button)this.view.findViewById(R.id.join_now);
      joinNow.setVisibility(View.GONE);
      LinearLayout webContainer = (LinearLayout)this.view.findViewById(R.id.web_videos_container);
      webContainer.setVisibility(View.VISIBLE);
      WebView webView = (WebView)this.view.findViewById(R.id.web_view);
      WebSettings settings = webView.getSettings();
      // Each setting is applied to the same R.id.web_view, so the repeated lookups all reach one
      // view.
      settings.setJavaScriptEnabled(true);
      WebView webView2 = (WebView)this.view.findViewById(R.id.web_view);
      WebSettings settings2 = webView2.getSettings();
      settings2.setDomStorageEnabled(true);
      WebView webView3 = (WebView)this.view.findViewById(R.id.web_view);
      WebSettings settings3 = webView3.getSettings();
      settings3.setBuiltInZoomControls(true);
      WebView webView4 = (WebView)this.view.findViewById(R.id.web_view);
      WebSettings settings4 = webView4.getSettings();
      // Zoom gestures stay enabled while the on-screen zoom buttons are hidden.
      settings4.setDisplayZoomControls(false);
      // The stream URL is escaped so it cannot break out of the src attribute
      String html = "<html><body style=\"width:100vw;height:100vh;margin:0;padding:0;\"><iframe style=\"width:100vw;height:100vh;margin:0;padding:0;\" src=\"" + TextUtils.htmlEncode(String.valueOf(this.session.getStreamUrl())) + "\" frameborder=\"0\" sandbox=\"allow-same-origin allow-forms allow-scripts\" allow=\"microphone; camera; autoplay; encrypted-media; picture-in-picture; fullscreen\"></iframe></body></html>";
      ((WebView)this.view.findViewById(R.id.web_view)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
   }

   /**
    * No-op, like the other event methods here: the web view does not react to these events.
    */
   @Override
   public void onStreamStarted() {
   }

   @Override
   public void onStreamStopped() {
   }

   @Override
   public void release() {
   }

   @Override
   public void onConnectionChanged(boolean connected) {
   }

   public WebVideoController(Activity activity, View view, SessionRepository sessionsService, UserApi userService, Session session) {
      super();
      this.activity = activity;
      this.view = view;
      this.session = session;
   }

}
