// Stand-in for the Agora RTC SDK 3.x, io.agora.rtc (not served by any registry here): only the members this app calls.
package io.agora.rtc.video;

import android.view.View;

/**
 * Where and how one user's video is rendered.
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
