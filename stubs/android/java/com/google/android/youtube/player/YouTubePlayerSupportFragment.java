// Stand-in for the YouTube Android Player API, com.google.android.youtube.player (not served by any registry here): only the members this app calls.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A fragment holding a player. There is no YouTube service to render with here: the player
 * shows a black area and reports the load and start of a video to its state listener, without
 * playing anything.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SilentPlayer player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    /** Reports a ready player to the listener on the main thread. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> {
            if (player == null) player = new SilentPlayer(handler);
            listener.onInitializationSuccess(this, player, false);
        });
    }

    @Override
    public void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }

    private static final class SilentPlayer implements YouTubePlayer {
        private final Handler handler;
        private PlayerStateChangeListener listener;
        private String videoId;
        private boolean released;

        SilentPlayer(Handler handler) {
            this.handler = handler;
        }

        private void checkNotReleased() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        }

        @Override
        public void release() {
            released = true;
            listener = null;
        }

        @Override
        public void cueVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            PlayerStateChangeListener l = listener;
            if (l != null) {
                handler.post(l::onLoading);
                handler.post(() -> l.onLoaded(videoId));
            }
        }

        @Override
        public void loadVideo(String videoId) {
            cueVideo(videoId);
            play();
        }

        @Override
        public void play() {
            checkNotReleased();
            PlayerStateChangeListener l = listener;
            if (l != null && videoId != null) handler.post(l::onVideoStarted);
        }

        @Override
        public void pause() {
            checkNotReleased();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            checkNotReleased();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            checkNotReleased();
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkNotReleased();
            this.listener = listener;
        }
    }
}
