// Stand-in for VideoTrimmer, com.lb.video_trimmer_library (not served by any registry here): only the members this app calls.
package com.lb.video_trimmer_library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of frames taken evenly from the video, side by side.
 */
public class TimeLineView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect target = new Rect();
    private List<Bitmap> frames = new ArrayList<>();
    private Uri videoUri;

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideo(Uri data) {
        videoUri = data;
        if (getWidth() > 0 && getHeight() > 0) loadFrames(data, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && videoUri != null) loadFrames(videoUri, w, h);
    }

    private void loadFrames(final Uri uri, final int width, final int height) {
        final Context context = getContext();
        new Thread(() -> {
            List<Bitmap> loaded = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationUs = durationText == null ? 0 : Long.parseLong(durationText) * 1000;
                int count = Math.max(1, (int) Math.ceil(width / (float) height));
                for (int i = 0; i < count; i++) {
                    Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) loaded.add(frame);
                }
            } catch (RuntimeException e) {
                // No frames for an unreadable video: the strip stays empty.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            handler.post(() -> {
                if (uri.equals(videoUri)) {
                    frames = loaded;
                    invalidate();
                }
            });
        }, "TimeLineView-frames").start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frames.isEmpty()) return;
        int frameWidth = (int) Math.ceil(getWidth() / (float) frames.size());
        for (int i = 0; i < frames.size(); i++) {
            target.set(i * frameWidth, 0, (i + 1) * frameWidth, getHeight());
            canvas.drawBitmap(frames.get(i), null, target, null);
        }
    }
}
