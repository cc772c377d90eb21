/*
 * Forwards error, success and warning messages to the matching ToastUtils call with the same
 * context and text; nothing is checked or kept here.
 */
package io.aida.plato.utils;

import android.content.Context;

import io.aida.plato.util.ToastUtils;

/** Toasts of the post composer (the ToastUtils ones). */
public final class Toasts {

    private Toasts() {
    }

    public static void showError(Context context, String message) {
        ToastUtils.showError(context, message);
    }

    public static void showSuccess(Context context, String message) {
        ToastUtils.showSuccess(context, message);
    }

    public static void showWarning(Context context, String message) {
        ToastUtils.showWarning(context, message);
    }
}
