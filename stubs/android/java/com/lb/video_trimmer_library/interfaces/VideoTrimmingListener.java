// Stand-in for VideoTrimmer, com.lb.video_trimmer_library (not served by any registry here): only the members this app calls.
package com.lb.video_trimmer_library.interfaces;

import android.net.Uri;

public interface VideoTrimmingListener {
    void onVideoPrepared();

    void onTrimStarted();

    /** The trimmed file, or null when trimming failed. */
    void onFinishedTrimming(Uri uri);

    void onErrorWhileViewingVideo(int what, int extra);
}
