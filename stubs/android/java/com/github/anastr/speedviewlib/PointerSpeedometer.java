// Stand-in for SpeedView, com.github.anastr.speedviewlib (not served by any registry here): only the members this app calls.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * A gauge: a 270-degree arc filled up to the current speed with a pointer dot, and the speed
 * with its unit in the middle. speedTo animates to a new speed, kept within min and max.
 */
public class PointerSpeedometer extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private String unit = "Km/h";
    private boolean withTremble = true;
    private int speedometerColor = Color.parseColor("#eeeeee");
    private ValueAnimator animator;

    public PointerSpeedometer(Context context) {
        this(context, null);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = dp(10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.argb(0x33, 0, 0, 0));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(speedometerColor);
        pointerPaint.setColor(Color.WHITE);
        speedTextPaint.setTextAlign(Paint.Align.CENTER);
        speedTextPaint.setColor(Color.BLACK);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setColor(Color.BLACK);
        if (attrs != null) {
            // The stub reads only the raw values of sv_unit, sv_minSpeed, sv_maxSpeed and
            // sv_withTremble. A unit given as a resource reference starting with @ keeps Km/h, and
            // colour and text attributes are ignored, unlike the library, which resolves its
            // styled attributes.
            String unitAttr = attrs.getAttributeValue(APP_NS, "sv_unit");
            if (unitAttr != null && !unitAttr.startsWith("@")) unit = unitAttr;
            minSpeed = attrs.getAttributeFloatValue(APP_NS, "sv_minSpeed", minSpeed);
            maxSpeed = attrs.getAttributeFloatValue(APP_NS, "sv_maxSpeed", maxSpeed);
            withTremble = attrs.getAttributeBooleanValue(APP_NS, "sv_withTremble", withTremble);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public int getSpeedometerColor() {
        return speedometerColor;
    }

    public void setSpeedometerColor(int color) {
        speedometerColor = color;
        arcPaint.setColor(color);
        invalidate();
    }

    public int getSpeedTextColor() {
        return speedTextPaint.getColor();
    }

    public void setSpeedTextColor(int color) {
        speedTextPaint.setColor(color);
        invalidate();
    }

    public int getUnitTextColor() {
        return unitTextPaint.getColor();
    }

    public void setUnitTextColor(int color) {
        unitTextPaint.setColor(color);
        invalidate();
    }

    /** Without tremble the pointer rests exactly on the speed it reached (this gauge never trembles). */
    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    /** Moves the pointer from the current speed to the given one (clamped to min..max) in moveDuration ms. */
    public void speedTo(float speed, long moveDuration) {
        float target = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(this.speed, target);
        animator.setDuration(Math.max(0, moveDuration));
        animator.addUpdateListener(a -> {
            this.speed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke;
        arcBounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP, false, trackPaint);
        float fraction = maxSpeed > minSpeed ? (speed - minSpeed) / (maxSpeed - minSpeed) : 0f;
        float sweep = SWEEP * fraction;
        if (sweep > 0f) canvas.drawArc(arcBounds, START_ANGLE, sweep, false, arcPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float radius = arcBounds.width() / 2f;
        canvas.drawCircle((float) (arcBounds.centerX() + radius * Math.cos(angle)),
                (float) (arcBounds.centerY() + radius * Math.sin(angle)), stroke / 3f, pointerPaint);
        speedTextPaint.setTextSize(size / 6f);
        unitTextPaint.setTextSize(size / 12f);
        canvas.drawText(String.format(Locale.getDefault(), "%.0f", speed), arcBounds.centerX(), arcBounds.centerY(), speedTextPaint);
        canvas.drawText(unit, arcBounds.centerX(), arcBounds.centerY() + unitTextPaint.getTextSize() * 1.5f, unitTextPaint);
    }
}
