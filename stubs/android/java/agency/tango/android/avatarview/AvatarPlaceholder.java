// Stand-in for avatar-view, agency.tango.android.avatarview (not served by any registry here): only the members this app calls.
package agency.tango.android.avatarview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The placeholder shown until an avatar image loads: the name's first letter on a circle whose
 * colour comes from the name.
 */
public class AvatarPlaceholder extends Drawable {
    public static final String DEFAULT_PLACEHOLDER_STRING = "-";
    private static final int DEFAULT_TEXT_SIZE_PERCENTAGE = 33;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final float textSizePercentage;

    public AvatarPlaceholder(String name) {
        this(name, DEFAULT_TEXT_SIZE_PERCENTAGE, DEFAULT_PLACEHOLDER_STRING);
    }

    public AvatarPlaceholder(String name, String defaultString) {
        this(name, DEFAULT_TEXT_SIZE_PERCENTAGE, defaultString);
    }

    public AvatarPlaceholder(String name, int textSizePercentage, String defaultString) {
        this.text = name == null || name.trim().isEmpty()
                ? defaultString
                : String.valueOf(name.trim().charAt(0)).toUpperCase();
        this.textSizePercentage = textSizePercentage;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String seed = name == null ? "" : name;
        float hue = Math.abs(seed.hashCode() % 360);
        backgroundPaint.setColor(Color.HSVToColor(new float[]{hue, 0.45f, 0.75f}));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, backgroundPaint);
        textPaint.setTextSize(bounds.height() * textSizePercentage / 100f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
