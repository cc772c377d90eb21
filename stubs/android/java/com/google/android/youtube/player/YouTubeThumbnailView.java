// Stand-in for the YouTube Android Player API, com.google.android.youtube.player (not served by any registry here): only the members this app calls.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * An ImageView showing a video's thumbnail, fetched from YouTube's public thumbnail URL.
 */
public class YouTubeThumbnailView extends ImageView {
    private static final String THUMBNAIL_URL = "https://img.youtube.com/vi/%s/hqdefault.jpg";

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Hands a loader for this view to the listener on the main thread. */
    public void initialize(String developerKey, OnInitializedListener listener) {
        // The developer key is ignored and initialization always succeeds with a new loader,
        // unlike the YouTube API, which needs the YouTube service and can report a failure.
        handler.post(() -> listener.onInitializationSuccess(this, new Loader()));
    }

    private final class Loader implements YouTubeThumbnailLoader {
        private OnThumbnailLoadedListener listener;
        private boolean released;

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void setVideo(String videoId) {
            if (released) throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            Picasso.get().load(String.format(THUMBNAIL_URL, videoId)).into(YouTubeThumbnailView.this, new Callback() {
                @Override
                public void onSuccess() {
                    if (listener != null && !released) listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
                }

                @Override
                public void onError(Exception e) {
                    // Every load failure reaches the listener as NETWORK_ERROR, whatever its
                    // cause.
                    if (listener != null && !released) listener.onThumbnailError(YouTubeThumbnailView.this, ErrorReason.NETWORK_ERROR);
                }
            });
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
