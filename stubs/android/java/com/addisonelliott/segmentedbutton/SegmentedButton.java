// Stand-in for SegmentedButton, com.addisonelliott.segmentedbutton (not served by any registry here): only the members this app calls.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One button of a SegmentedButtonGroup: an optional icon over an optional label, drawn with the
 * normal or the selected colours. A click selects it in its group, then runs its click listener.
 */
public class SegmentedButton extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text;
    private Drawable drawable;
    private int backgroundColor = Color.TRANSPARENT;
    private int selectedBackgroundColor = Color.GRAY;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.WHITE;
    private Integer drawableTint;
    private Integer selectedDrawableTint;
    private boolean selectedInGroup;

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setClickable(true);
        // Only a text attribute is read from XML in this stub; the real SegmentedButton also takes
        // its drawable, colours and other styling from layout attributes.
        if (attrs != null) {
            String label = attrs.getAttributeValue(APP_NS, "text");
            if (label == null) label = attrs.getAttributeValue(ANDROID_NS, "text");
            // A label starting with @ is dropped here, so a string resource in the layout leaves
            // the button without text, whereas the real SegmentedButton resolves resource values
            // through its styled attributes.
            if (label != null && !label.startsWith("@")) text = label;
        }
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable == null ? null : drawable.mutate();
        requestLayout();
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setSelectedBackgroundColor(int color) {
        selectedBackgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setDrawableTint(int color) {
        drawableTint = color;
        invalidate();
    }

    public void setSelectedDrawableTint(int color) {
        selectedDrawableTint = color;
        invalidate();
    }

    void setSelectedInGroup(boolean selected) {
        selectedInGroup = selected;
        invalidate();
    }

    @Override
    public boolean performClick() {
        if (getParent() instanceof SegmentedButtonGroup) {
            ((SegmentedButtonGroup) getParent()).select(this);
        }
        return super.performClick();
    }

    private int gap() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pad = gap() * 2;
        int contentWidth = 0;
        int contentHeight = 0;
        if (drawable != null) {
            contentWidth = drawable.getIntrinsicWidth();
            contentHeight = drawable.getIntrinsicHeight();
        }
        if (text != null && !text.isEmpty()) {
            contentWidth = Math.max(contentWidth, (int) Math.ceil(textPaint.measureText(text)));
            contentHeight += (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + (drawable != null ? gap() : 0);
        }
        setMeasuredDimension(resolveSize(contentWidth + 2 * pad + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + 2 * pad + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selection switches colours at once in this stub, while the real library animates the
        // selected background from the old button to the new one.
        canvas.drawColor(selectedInGroup ? selectedBackgroundColor : backgroundColor);
        boolean hasText = text != null && !text.isEmpty();
        float textHeight = hasText ? textPaint.descent() - textPaint.ascent() : 0;
        int iconWidth = drawable != null ? Math.max(0, drawable.getIntrinsicWidth()) : 0;
        int iconHeight = drawable != null ? Math.max(0, drawable.getIntrinsicHeight()) : 0;
        float total = iconHeight + textHeight + (drawable != null && hasText ? gap() : 0);
        float top = (getHeight() - total) / 2f;
        if (drawable != null) {
            Integer tint = selectedInGroup ? selectedDrawableTint : drawableTint;
            if (tint != null) drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            else drawable.clearColorFilter();
            int left = (getWidth() - iconWidth) / 2;
            drawable.setBounds(left, (int) top, left + iconWidth, (int) top + iconHeight);
            drawable.draw(canvas);
            top += iconHeight + gap();
        }
        if (hasText) {
            textPaint.setColor(selectedInGroup ? selectedTextColor : textColor);
            float x = (getWidth() - textPaint.measureText(text)) / 2f;
            canvas.drawText(text, x, top - textPaint.ascent(), textPaint);
        }
    }
}
