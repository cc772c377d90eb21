// Stand-in for Flipboard bottomsheet (not served by any registry here): only the members this app calls.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A sheet view listing the visible items of a menu, as a list or a grid, under an optional
 * title. A tap on an item calls the listener with it.
 */
public class MenuSheetView extends FrameLayout {

    public enum MenuType {
        LIST, GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private static final int GRID_COLUMNS = 3;

    private final MenuBuilder menu;
    private final MenuType menuType;
    private final OnMenuItemClickListener listener;
    private final LinearLayout content;
    private final TextView titleView;
    private final LinearLayout listItems;
    private final GridLayout gridItems;

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.menu = new MenuBuilder(context);
        this.menuType = menuType;
        this.listener = listener;
        setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        addView(scroll);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        padding(titleView);
        content.addView(titleView);
        listItems = new LinearLayout(context);
        listItems.setOrientation(LinearLayout.VERTICAL);
        gridItems = new GridLayout(context);
        gridItems.setColumnCount(GRID_COLUMNS);
        content.addView(menuType == MenuType.GRID ? gridItems : listItems);
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void inflateMenu(int menuRes) {
        if (menuRes != -1) {
            new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        }
        updateMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    /** Rebuilds the item views from the menu, e.g. after items were hidden or changed. */
    public void updateMenu() {
        listItems.removeAllViews();
        gridItems.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setEnabled(item.isEnabled());
            padding(row);
            if (menuType == MenuType.GRID) {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                row.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                gridItems.addView(row);
            } else {
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                listItems.addView(row);
            }
            row.setOnClickListener(v -> {
                if (listener != null) listener.onMenuItemClick(item);
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateMenu();
    }

    private void padding(TextView view) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setCompoundDrawablePadding(pad);
    }
}
