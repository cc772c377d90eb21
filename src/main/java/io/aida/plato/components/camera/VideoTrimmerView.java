package io.aida.plato.components.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lb.video_trimmer_library.BaseVideoTrimmerView;
import com.lb.video_trimmer_library.view.RangeSeekBarView;
import com.lb.video_trimmer_library.view.TimeLineView;

import java.util.Locale;

/**
 * Video trimmer screen part: the video with a play button, a frame timeline with the range
 * handles below it, and a line with the chosen range, the playback position and the file size.
 */
public class VideoTrimmerView extends BaseVideoTrimmerView {

    private VideoView videoView;
    private ImageView playView;
    private TimeLineView timeLineView;
    private RangeSeekBarView rangeSeekBarView;
    private LinearLayout timeInfoContainer;
    private TextView rangeText;
    private TextView positionText;
    private TextView sizeText;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void initRootView() {
        Context context = getContext();
        setBackgroundColor(Color.BLACK);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        FrameLayout videoFrame = new FrameLayout(context);
        videoView = new VideoView(context);
        videoFrame.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        videoFrame.addView(playView, new FrameLayout.LayoutParams(dp(64), dp(64), Gravity.CENTER));
        column.addView(videoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        timeInfoContainer = new LinearLayout(context);
        timeInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
        timeInfoContainer.setPadding(dp(8), dp(4), dp(8), dp(4));
        rangeText = infoText(context);
        positionText = infoText(context);
        sizeText = infoText(context);
        timeInfoContainer.addView(rangeText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeInfoContainer.addView(positionText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeInfoContainer.addView(sizeText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        column.addView(timeInfoContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        timeLineView = new TimeLineView(context, null);
        column.addView(timeLineView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
        rangeSeekBarView = new RangeSeekBarView(context, null);
        column.addView(rangeSeekBarView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView infoText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private static String formatTime(int timeInMs) {
        int seconds = timeInMs / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public TimeLineView getTimeLineView() {
        return timeLineView;
    }

    @Override
    public View getTimeInfoContainer() {
        return timeInfoContainer;
    }

    @Override
    public View getPlayView() {
        return playView;
    }

    @Override
    public VideoView getVideoView() {
        return videoView;
    }

    @Override
    public RangeSeekBarView getRangeSeekBarView() {
        return rangeSeekBarView;
    }

    @Override
    protected void onRangeUpdated(int startTimeInMs, int endTimeInMs) {
        rangeText.setText(formatTime(startTimeInMs) + " - " + formatTime(endTimeInMs));
    }

    @Override
    protected void onVideoPlaybackReachingTime(int timeInMs) {
        positionText.setText(formatTime(timeInMs));
    }

    @Override
    protected void onGotVideoFileSize(long videoFileSize) {
        sizeText.setText(String.format(Locale.US, "%.1f MB", videoFileSize / (1024f * 1024f)));
    }
}
