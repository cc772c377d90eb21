package io.aida.plato.util;

import android.content.Context;
import android.graphics.Bitmap;

/** Icon and colour helpers of the chat and live screens (the same operations as ImageUtils). */
public final class Display {

    private Display() {
    }

    public static Bitmap setIconColor(Context context, int drawableRes, int color) {
        return ImageUtils.tintedBitmap(context, drawableRes, color);
    }

    public static int withAlpha(int color, float fraction) {
        return ImageUtils.withAlpha(color, fraction);
    }

    public static int adjustColor(int color, float fraction) {
        return ImageUtils.withAlpha(color, fraction);
    }

    public static int dpToPx(Context context, int dp) {
        return ImageUtils.dpToPx(context, dp);
    }
}
