/*
 * Shows long-duration toasts with icons through Toasty in error, info, warning and success styles;
 * every method does nothing when the context is null, and the shorter names forward to these.
 */
package io.aida.plato.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class ToastUtils {

    /**
     * The null check lets callers pass a possibly null context without a crash.
     */
    public static void showInfoToast(@Nullable Context context, String message) {
        if (context != null) {
            es.dmoral.toasty.Toasty.error(context, message, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showErrorToast(Context context, String message) {
        if (context != null) {
            es.dmoral.toasty.Toasty.info(context, message, Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Warning style; showWarning and warning forward here.
     */
    public static void showWarningToast(Context context, String message) {
        if (context != null) {
            es.dmoral.toasty.Toasty.warning(context, message, Toast.LENGTH_LONG, true).show();
        }
    }

    // The names other screens call: errors, successes, warnings and plain messages.

    public static void showError(Context context, String message) {
        showInfoToast(context, message);
    }

    public static void error(Context context, String message) {
        showInfoToast(context, message);
    }

    /**
     * Success style; showSuccessToast and success forward here.
     */
    public static void showSuccess(Context context, String message) {
        if (context != null) {
            es.dmoral.toasty.Toasty.success(context, message, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showSuccessToast(Context context, String message) {
        showSuccess(context, message);
    }

    public static void success(Context context, String message) {
        showSuccess(context, message);
    }

    public static void showWarning(Context context, String message) {
        showWarningToast(context, message);
    }

    public static void warning(Context context, String message) {
        showWarningToast(context, message);
    }

    /**
     * show, showInfo and showTextToast all forward to showErrorToast.
     */
    public static void show(Context context, String message) {
        showErrorToast(context, message);
    }

    public static void showInfo(Context context, String message) {
        showErrorToast(context, message);
    }

    public static void showTextToast(Context context, String message) {
        showErrorToast(context, message);
    }
}
