/*
 * Draws a set of sine curves that move sideways over time. Callers add waves and set the shared
 * amplitude scale, then call startAnimation. On every onDraw, each wave's path is built from the
 * time elapsed since that start, and while the animating flag is set a further frame is requested,
 * so drawing repeats until stopAnimation or detaching clears the flag. One Path object is reused
 * for every wave in turn.
 */
package io.aida.plato.utils.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Animated sine waves across the view (the audio recorder's level meter). Each wave has an
 * amplitude (fraction of half the height), a number of cycles across the width, a phase speed
 * (cycles per second), a colour and a stroke width; a wave with stroke width 0 is not drawn. The
 * base amplitude scale multiplies every wave's amplitude (the current sound level).
 */
public class DynamicSineWaveView extends View {

    /**
     * The Paint is set up once per wave, so onDraw only has to build the path.
     */
    private static final class Wave {
        final float amplitude;
        final float cycles;
        final float speed;
        final Paint paint;

        Wave(float amplitude, float cycles, float speed, int color, float strokeWidth) {
            this.amplitude = amplitude;
            this.cycles = cycles;
            this.speed = speed;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(color);
            this.paint.setStrokeWidth(strokeWidth);
        }
    }

    private final List<Wave> waves = new ArrayList<>();
    private final Path path = new Path();
    private float baseWaveAmplitudeScale = 1f;
    private boolean animating;
    /**
     * Wall-clock time of the last start; the phase is measured from it.
     */
    private long startTime;

    public DynamicSineWaveView(Context context) {
        super(context);
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addWave(float amplitude, float cycles, float speed, int color, float strokeWidth) {
        waves.add(new Wave(amplitude, cycles, speed, color, strokeWidth));
        invalidate();
    }

    public void clearWaves() {
        waves.clear();
        invalidate();
    }

    public void setBaseWaveAmplitudeScale(float scale) {
        baseWaveAmplitudeScale = scale;
        invalidate();
    }

    public void startAnimation() {
        // A second call while running would reset the phase and queue a second frame request, so
        // it is ignored.
        if (!animating) {
            animating = true;
            startTime = System.currentTimeMillis();
            postInvalidateOnAnimation();
        }
    }

    public void stopAnimation() {
        // A frame already requested still draws once, and after it no further frame is requested.
        animating = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float middle = height / 2f;
        float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        for (Wave wave : waves) {
            // Android draws a stroke width of 0 as a one-pixel hairline, so such waves are skipped
            // instead.
            if (wave.paint.getStrokeWidth() <= 0f) {
                continue;
            }
            path.reset();
            // Peak offset in pixels: for height 200, amplitude 0.5 and scale 0.4, the curve swings
            // 20 px above and below the middle.
            float amplitude = wave.amplitude * baseWaveAmplitudeScale * middle;
            // A speed of 0.5 gives half a cycle per second, so after 2 s the phase is 2π and the
            // wave is back where it started.
            float phase = (float) (2 * Math.PI * wave.speed * seconds);
            // A point is placed every 4 px. When the width is not a multiple of 4 the last point
            // falls short of the right edge, for example at 1080 for a width of 1082.
            for (int x = 0; x <= width; x += 4) {
                // cycles 2 across a width of 400 puts the angle at 4π when x is 400, giving two
                // full periods.
                float angle = (float) (2 * Math.PI * wave.cycles * x / width) + phase;
                float y = middle + amplitude * (float) Math.sin(angle);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, wave.paint);
        }
        if (animating) {
            // Each frame requests the next one, so the loop runs until animating turns false.
            postInvalidateOnAnimation();
        }
    }
}
