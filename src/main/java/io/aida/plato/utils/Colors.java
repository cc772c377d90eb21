/*
 * Forwards each colour call unchanged to ImageUtils, so the results, ranges and failures are those
 * of ImageUtils; the private constructor prevents instances.
 */
package io.aida.plato.utils;

import android.content.Context;
import android.graphics.Bitmap;

import io.aida.plato.util.ImageUtils;

/** Colour helpers of the post composer (the ImageUtils operations). */
public final class Colors {

    private Colors() {
    }

    public static int withAlpha(int color, float fraction) {
        return ImageUtils.withAlpha(color, fraction);
    }

    public static Bitmap tintedBitmap(Context context, int drawableRes, int color) {
        return ImageUtils.tintedBitmap(context, drawableRes, color);
    }
}
