package io.aida.plato.util;

import android.view.ViewGroup;

/**
 * Lets an app bar draw its children outside its bounds (for overlapping headers) and removes its
 * shadow. The screens call this one operation under several names.
 */
public final class ViewGroupUtils {

    private ViewGroupUtils() {
    }

    public static void configureAppBar(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.setClipChildren(false);
        viewGroup.setClipToPadding(false);
        viewGroup.setElevation(0f);
        viewGroup.setStateListAnimator(null);
    }

    public static void configure(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void prepare(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void adjustLayout(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void adjustAppBar(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void disableElevation(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void disableClipping(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void disableClipChildren(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }

    public static void clipChildren(ViewGroup viewGroup) {
        configureAppBar(viewGroup);
    }
}
