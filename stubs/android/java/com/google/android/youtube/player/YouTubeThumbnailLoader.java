// Stand-in for the YouTube Android Player API, com.google.android.youtube.player (not served by any registry here): only the members this app calls.
package com.google.android.youtube.player;

/**
 * Loads video thumbnails into a YouTubeThumbnailView.
 */
public interface YouTubeThumbnailLoader {
    enum ErrorReason {
        NETWORK_ERROR, INTERNAL_ERROR, UNKNOWN
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    void release();
}
