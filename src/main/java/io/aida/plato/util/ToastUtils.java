package io.aida.plato.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

/**
 * Each helper does nothing when the context is null, so calls from a detached screen are silent.
 * All of them show LENGTH_LONG toasts.
 */
public class ToastUtils {

    public static void showInfoToast(@Nullable Context context, String message) {
        if (context != null) {
            k.a.a.d_2.b(context, message, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showErrorToast(Context context, String message) {
        if (context != null) {
            k.a.a.d_2.c(context, message, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showWarningToast(Context context, String message) {
        if (context != null) {
            k.a.a.d_2.d(context, message, Toast.LENGTH_LONG, true).show();
        }
    }
}
