package io.aida.plato.util;

import android.content.Context;

/** Shows an error message (as ToastUtils.showError). */
public final class Toaster {

    private Toaster() {
    }

    public static void show(Context context, String message) {
        ToastUtils.showError(context, message);
    }
}
