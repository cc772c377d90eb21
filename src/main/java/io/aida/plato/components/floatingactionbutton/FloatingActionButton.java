/*
 * Draws a fixed-size round button whose background is a state list of ovals, rebuilt each time a
 * colour changes. The pressed colour follows the normal colour, darkened, until setColorPressed is
 * called; after that it stays fixed. The 56dp size ignores the icon, but the parent's measure spec
 * can still shrink or force it.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button: an oval in the normal colour (pressed colour while touched) with a centred
 * icon. The title is used as the content description and shown as the label in an expanded
 * FloatingActionsMenu.
 */
public class FloatingActionButton extends ImageButton {

    private static final int SIZE_DP = 56;

    private int colorNormal = Color.DKGRAY;
    private int colorPressed = Color.GRAY;
    /**
     * Once true, setColorNormal stops overwriting colorPressed with a darkened copy.
     */
    private boolean pressedColorSet = false;
    private String title;

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER);
        setClickable(true);
        updateBackground();
    }

    private int sizePx() {
        // Rounds dp to whole pixels: at density 1.5, 56 dp gives 84 pixels.
        return (int) (SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = sizePx();
        // resolveSize keeps 56dp when the spec is unspecified, takes the smaller size under
        // AT_MOST, and takes the parent's size under EXACTLY.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The mask keeps RGB and only the top alpha bit. Opaque DKGRAY 0xFF444444 becomes
        // 0x80444444, about half transparent.
        background.addState(new int[]{-android.R.attr.state_enabled}, oval(colorNormal & 0x80FFFFFF));
        background.addState(new int[]{android.R.attr.state_pressed}, oval(colorPressed));
        // The empty state set matches every state, so it must stay last or it would hide the
        // disabled and pressed ovals.
        background.addState(new int[]{}, oval(colorNormal));
        setBackground(background);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        if (!pressedColorSet) {
            colorPressed = darken(color);
        }
        updateBackground();
    }

    public int getColorNormal() {
        return colorNormal;
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        pressedColorSet = true;
        updateBackground();
    }

    public int getColorPressed() {
        return colorPressed;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        setImageDrawable(iconDrawable);
    }

    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
    }

    public String getTitle() {
        return title;
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales brightness by 0.8 and keeps hue, saturation and alpha. DKGRAY's value 68/255
        // becomes about 54/255, roughly 0xFF363636.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
