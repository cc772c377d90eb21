// Stand-in for VideoTrimmer, com.lb.video_trimmer_library (not served by any registry here): only the members this app calls.
package com.lb.video_trimmer_library;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lb.video_trimmer_library.interfaces.OnRangeSeekBarListener;
import com.lb.video_trimmer_library.interfaces.VideoTrimmingListener;
import com.lb.video_trimmer_library.utils.TrimVideoUtils;
import com.lb.video_trimmer_library.view.RangeSeekBarView;
import com.lb.video_trimmer_library.view.TimeLineView;

import java.io.File;

/**
 * Plays a video with a range bar to pick at most maxDurationInMs of it, and trims that range
 * into the destination file. The subclass builds the views (initRootView, called from the
 * constructor) and hands them over through the get...View methods.
 */
public abstract class BaseVideoTrimmerView extends FrameLayout {
    private static final int MIN_TIME_FRAME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri src;
    private File dstFile;
    private int maxDurationInMs;
    private VideoTrimmingListener listener;
    private int duration;
    private int startPosition;
    private int endPosition;
    private long originSizeFile;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            VideoView videoView = getVideoView();
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                onVideoPlaybackReachingTime(position);
                if (position >= endPosition) {
                    videoView.pause();
                    getPlayView().setVisibility(View.VISIBLE);
                    videoView.seekTo(startPosition);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }
    };

    public BaseVideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRootView();
        setUpListeners();
    }

    protected abstract void initRootView();

    public abstract TimeLineView getTimeLineView();

    public abstract View getTimeInfoContainer();

    public abstract View getPlayView();

    public abstract VideoView getVideoView();

    public abstract RangeSeekBarView getRangeSeekBarView();

    protected abstract void onRangeUpdated(int startTimeInMs, int endTimeInMs);

    protected abstract void onVideoPlaybackReachingTime(int timeInMs);

    protected abstract void onGotVideoFileSize(long videoFileSize);

    private void setUpListeners() {
        getVideoView().setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onErrorWhileViewingVideo(what, extra);
            return false;
        });
        getVideoView().setOnPreparedListener(this::onVideoPrepared);
        getVideoView().setOnCompletionListener(mp -> {
            getVideoView().seekTo(startPosition);
            getPlayView().setVisibility(View.VISIBLE);
        });
        getVideoView().setOnClickListener(v -> togglePlay());
        getPlayView().setOnClickListener(v -> togglePlay());
        getRangeSeekBarView().addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                onSeekThumbs(index, value);
            }

            @Override
            public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                getVideoView().seekTo(startPosition);
            }
        });
    }

    private void togglePlay() {
        VideoView videoView = getVideoView();
        if (videoView.isPlaying()) {
            videoView.pause();
            getPlayView().setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressUpdater);
        } else {
            if (videoView.getCurrentPosition() < startPosition || videoView.getCurrentPosition() >= endPosition) {
                videoView.seekTo(startPosition);
            }
            videoView.start();
            getPlayView().setVisibility(View.GONE);
            handler.post(progressUpdater);
        }
    }

    private void onVideoPrepared(MediaPlayer mp) {
        VideoView videoView = getVideoView();
        View parent = (View) videoView.getParent();
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (parent != null && videoWidth > 0 && videoHeight > 0 && parent.getWidth() > 0 && parent.getHeight() > 0) {
            float videoRatio = videoWidth / (float) videoHeight;
            float screenRatio = parent.getWidth() / (float) parent.getHeight();
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            if (videoRatio > screenRatio) {
                lp.width = parent.getWidth();
                lp.height = (int) (parent.getWidth() / videoRatio);
            } else {
                lp.width = (int) (videoRatio * parent.getHeight());
                lp.height = parent.getHeight();
            }
            videoView.setLayoutParams(lp);
        }
        getPlayView().setVisibility(View.VISIBLE);
        duration = videoView.getDuration();
        setSeekBarPosition();
        onRangeUpdated(startPosition, endPosition);
        onVideoPlaybackReachingTime(0);
        if (listener != null) listener.onVideoPrepared();
    }

    private void setSeekBarPosition() {
        if (maxDurationInMs > 0 && duration >= maxDurationInMs) {
            startPosition = duration / 2 - maxDurationInMs / 2;
            endPosition = duration / 2 + maxDurationInMs / 2;
        } else {
            startPosition = 0;
            endPosition = duration;
        }
        if (duration > 0) {
            getRangeSeekBarView().setThumbValue(0, startPosition * 100f / duration);
            getRangeSeekBarView().setThumbValue(1, endPosition * 100f / duration);
        }
        getVideoView().seekTo(startPosition);
    }

    private void onSeekThumbs(int index, float value) {
        int position = (int) (duration * value / 100L);
        if (index == 0) {
            startPosition = Math.min(position, Math.max(0, endPosition - MIN_TIME_FRAME));
            if (maxDurationInMs > 0 && endPosition - startPosition > maxDurationInMs) {
                endPosition = startPosition + maxDurationInMs;
                getRangeSeekBarView().setThumbValue(1, endPosition * 100f / duration);
            }
            getVideoView().seekTo(startPosition);
        } else {
            endPosition = Math.max(position, Math.min(duration, startPosition + MIN_TIME_FRAME));
            if (maxDurationInMs > 0 && endPosition - startPosition > maxDurationInMs) {
                startPosition = endPosition - maxDurationInMs;
                getRangeSeekBarView().setThumbValue(0, startPosition * 100f / duration);
            }
        }
        onRangeUpdated(startPosition, endPosition);
    }

    /** Trims the selected range into the destination file; the listener hears the start and the result. */
    public void initiateTrimming() {
        getVideoView().pause();
        getPlayView().setVisibility(View.VISIBLE);
        handler.removeCallbacks(progressUpdater);
        if (listener != null) listener.onTrimStarted();
        final Uri source = src;
        final File destination = dstFile;
        final long start = startPosition;
        final long end = endPosition;
        final Context context = getContext();
        new Thread(() -> {
            Uri result;
            try {
                TrimVideoUtils.startTrim(context, source, destination, start, end);
                result = Uri.fromFile(destination);
            } catch (Exception e) {
                result = null;
            }
            final Uri trimmed = result;
            handler.post(() -> {
                if (listener != null) listener.onFinishedTrimming(trimmed);
            });
        }, "VideoTrimmer").start();
    }

    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        if (originSizeFile == 0) {
            originSizeFile = sizeOf(videoURI);
            onGotVideoFileSize(originSizeFile);
        }
        getVideoView().setVideoURI(src);
        getVideoView().requestFocus();
        getTimeLineView().setVideo(src);
    }

    private long sizeOf(Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) return new File(uri.getPath()).length();
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        } catch (RuntimeException ignored) {
        }
        return 0;
    }

    public void setDestinationFile(File dst) {
        dstFile = dst;
    }

    public void setMaxDurationInMs(int maxDurationInMs) {
        this.maxDurationInMs = maxDurationInMs;
    }

    public void setOnK4LVideoListener(VideoTrimmingListener listener) {
        this.listener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        getTimeInfoContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }
}
