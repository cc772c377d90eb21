// Stand-in for VideoTrimmer, com.lb.video_trimmer_library (not served by any registry here): only the members this app calls.
package com.lb.video_trimmer_library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lb.video_trimmer_library.interfaces.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs, start (index 0) and end (index 1), whose values are percentages of
 * the bar. The parts outside the range are shaded.
 */
public class RangeSeekBarView extends View {
    private final float[] values = {0f, 100f};
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final float thumbWidth;
    private int dragging = -1;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        thumbPaint.setColor(Color.WHITE);
        shadowPaint.setColor(Color.argb(0xB1, 0, 0, 0));
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public float getThumbValue(int index) {
        return values[index];
    }

    public void setThumbValue(int index, float value) {
        values[index] = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    private float xOf(int index) {
        return thumbWidth + (getWidth() - 2 * thumbWidth) * values[index] / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * thumbWidth;
        if (width <= 0) return false;
        float value = Math.max(0f, Math.min(100f, (event.getX() - thumbWidth) * 100f / width));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(event.getX() - xOf(0)) <= Math.abs(event.getX() - xOf(1)) ? 0 : 1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) return false;
                if (dragging == 0) value = Math.min(value, values[1]);
                else value = Math.max(value, values[0]);
                values[dragging] = value;
                for (OnRangeSeekBarListener listener : listeners) listener.onSeek(this, dragging, value);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging >= 0) {
                    for (OnRangeSeekBarListener listener : listeners) listener.onSeekStop(this, dragging, values[dragging]);
                }
                dragging = -1;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = xOf(0);
        float end = xOf(1);
        canvas.drawRect(0, 0, start, getHeight(), shadowPaint);
        canvas.drawRect(end, 0, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(start - thumbWidth, 0, start, getHeight(), thumbPaint);
        canvas.drawRect(end, 0, end + thumbWidth, getHeight(), thumbPaint);
    }
}
