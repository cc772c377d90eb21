// Stand-in for Toasty, es.dmoral.toasty (not served by any registry here): only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Error, info, success and warning toasts. This stand-in shows them as plain text toasts, without the
 * coloured frame and icon of the library.
 */
public class Toasty {
    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
