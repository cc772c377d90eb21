/*
 * Builds the app's typefaces from the platform's sans-serif families by name. It also applies a
 * typeface and an indicator colour to a TabLayout by walking its view tree.
 */
package io.aida.plato.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/** The app's typefaces (the system Roboto family) and tab styling. */
public final class Fonts {

    private Fonts() {
    }

    public static Typeface robotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface robotoBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface robotoThin(Context context) {
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    public static Typeface primary(Context context) {
        return robotoRegular(context);
    }

    /** Sets the tab texts' typeface and the selected-tab indicator colour. */
    public static void styleTabs(TabLayout tabLayout, Typeface typeface, int indicatorColor) {
        // This is set before the early return, so the indicator colour applies even when the
        // layout has no tab strip yet.
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        if (tabLayout.getChildCount() == 0) {
            return;
        }
        // The first child is taken as the strip that holds one ViewGroup per tab. Each TextView
        // directly inside a tab gets the typeface; views nested deeper are not reached.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof ViewGroup) {
                ViewGroup tabView = (ViewGroup) tab;
                for (int j = 0; j < tabView.getChildCount(); j++) {
                    if (tabView.getChildAt(j) instanceof TextView) {
                        ((TextView) tabView.getChildAt(j)).setTypeface(typeface);
                    }
                }
            }
        }
    }
}
