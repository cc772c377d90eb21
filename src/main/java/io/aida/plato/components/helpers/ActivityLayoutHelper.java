package io.aida.plato.components.helpers;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Prepares an activity's window for screens with text input below live content: the layout is
 * resized when the keyboard opens, so the input stays visible.
 */
public class ActivityLayoutHelper {

    public ActivityLayoutHelper(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
