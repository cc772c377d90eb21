// Stand-in for SegmentedButton, com.addisonelliott.segmentedbutton (not served by any registry here): only the members this app calls.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of SegmentedButtons of which one is selected (the first, until another is clicked),
 * with an optional border around the row and dividers between the buttons.
 */
public class SegmentedButtonGroup extends LinearLayout {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Border of the given width and colour; dashed when dashWidth and dashGap are not 0. */
    public void setBorder(int width, int color, int dashWidth, int dashGap) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        borderPaint.setPathEffect(dashWidth > 0 && dashGap > 0 ? new DashPathEffect(new float[]{dashWidth, dashGap}, 0) : null);
        invalidate();
    }

    /** Dividers of the given colour and width between the buttons, inset by padding at both ends. */
    public void setDivider(int color, int width, int radius, int padding) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        divider.setCornerRadius(radius);
        divider.setSize(width, 0);
        setDividerDrawable(divider);
        setDividerPadding(padding);
        setShowDividers(width > 0 ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    /** Dividers drawn with the given drawable (a GradientDrawable gets the width and corner radius). */
    public void setDivider(android.graphics.drawable.Drawable drawable, int width, int radius, int padding) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadius(radius);
            ((GradientDrawable) drawable).setSize(width, 0);
        }
        setDividerDrawable(drawable);
        setDividerPadding(padding);
        setShowDividers(drawable != null ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    void select(SegmentedButton button) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SegmentedButton) {
                ((SegmentedButton) child).setSelectedInGroup(child == button);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SegmentedButton) {
            boolean first = true;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof SegmentedButton && getChildAt(i) != child) first = false;
            }
            ((SegmentedButton) child).setSelectedInGroup(first);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borderWidth > 0) {
            float half = borderWidth / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
