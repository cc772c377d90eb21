/*
 * Vertical layout, aligned bottom and end, that owns a generated "+" button and shows or hides
 * every other child with one expanded flag. The "+" button is created in the constructor and moved
 * to the end of the child list once inflation finishes. Tapping it toggles the flag. expand and
 * collapse act only on a real change of state: they call applyExpansion first and then the single
 * registered listener. The plus icon is a bitmap drawn in code and redrawn whenever its colour
 * changes.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons behind a "+" button. The buttons declared inside the menu stay
 * hidden until the "+" button expands the menu; tapping it again (or calling collapse) hides them.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    /** Same listener under a shorter name. */
    public interface OnUpdateListener extends OnFloatingActionsMenuUpdateListener {
    }

    /** Same listener under a shorter name. */
    public interface UpdateListener extends OnFloatingActionsMenuUpdateListener {
    }

    private final FloatingActionButton addButton;
    private int plusColor = Color.WHITE;
    /**
     * Starts false, so after inflation every declared child is GONE until expand is called.
     */
    private boolean expanded = false;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        addButton = new FloatingActionButton(context);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through expand or collapse, so the listener fires on taps as well.
                toggle();
            }
        });
        updatePlusIcon();
        // Index -1 appends at the end of the child list.
        super.addView(addButton, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The "+" button goes below the buttons declared in the layout.
        removeView(addButton);
        // The constructor added the button before inflation, so without this re-add it would stay
        // first, at the top of the column above the inflated buttons.
        super.addView(addButton, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Applies the initial collapsed state to the children that were just inflated.
        applyExpansion();
    }

    /**
     * Runs only when inflation finishes and on state changes, so a child added later keeps its own
     * visibility until the next expand or collapse.
     */
    private void applyExpansion() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != addButton) {
                // GONE rather than INVISIBLE, so hidden buttons take no space and the column
                // shrinks to the "+" button.
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
        // A 45-degree turn makes the "+" read as an "x" while the menu is expanded.
        addButton.setRotation(expanded ? 45f : 0f);
    }

    private void updatePlusIcon() {
        // A 24dp square, rounded to pixels the same way as the button size.
        int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(plusColor);
        // The stroke is an eighth of the size, and both lines stop an eighth short of each edge.
        // At 48 pixels that gives 6-pixel strokes from 6 to 42 through the centre at 24.
        paint.setStrokeWidth(size / 8f);
        canvas.drawLine(size / 2f, size / 8f, size / 2f, size * 7 / 8f, paint);
        canvas.drawLine(size / 8f, size / 2f, size * 7 / 8f, size / 2f, paint);
        addButton.setIconDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public void setmAddButtonColorNormal(int color) {
        addButton.setColorNormal(color);
    }

    public void setmAddButtonColorPressed(int color) {
        addButton.setColorPressed(color);
    }

    public void setmAddButtonPlusColor(int color) {
        plusColor = color;
        updatePlusIcon();
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        // Holds one listener; a later call replaces it, and null removes it.
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        // The guard keeps the listener from firing on a call that changes nothing.
        if (!expanded) {
            expanded = true;
            applyExpansion();
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            applyExpansion();
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }
}
