package io.aida.plato.util;

import android.content.Context;
import android.graphics.Typeface;

/** The bold typeface of captions (as Fonts.robotoBold). */
public final class FontHelper {

    private FontHelper() {
    }

    public static Typeface boldTypeface(Context context) {
        return Fonts.robotoBold(context);
    }
}
