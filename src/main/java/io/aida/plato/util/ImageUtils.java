/*
 * Holds static helpers for icons, colours, sizes and the soft keyboard. One routine renders a
 * drawable resource as a bitmap filled with one colour, and every bitmap method with a (context,
 * drawableRes, color) signature forwards to it unchanged. The alpha and dp helpers are plain
 * arithmetic on a colour or on the display density. The keyboard helpers find a view or window
 * token and pass it to the InputMethodManager.
 */
package io.aida.plato.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Bitmap and colour helpers. The code asks for "the drawable resource drawn in one colour" under
 * many names (tintedBitmap, getTintedBitmap, loadBitmap, tint, coloredBitmap …); they all give
 * the same bitmap: the drawable's shape filled with the colour.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap tintedBitmap(Context context, int drawableRes, int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        // A resource that yields no drawable still gives a bitmap: a blank 1 by 1 ARGB_8888 one,
        // so this method never returns null.
        if (drawable == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        // mutate gives this drawable its own state, so the colour filter set below does not show
        // up on other users of the same resource.
        drawable = drawable.mutate();
        // Intrinsic size is -1 for drawables that have none, and createBitmap rejects a zero or
        // negative size; the floor of 1 keeps both dimensions valid.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        // SRC_IN keeps the drawable's alpha and replaces every colour with the given one. For
        // example, a black icon on a transparent background becomes a solid shape in that colour
        // on transparency.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Each method from here down to setIconColor is another name for tintedBitmap and returns
     * exactly its result for the same arguments.
     */
    public static Bitmap getTintedBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap loadTintedBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap loadBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap loadTinted(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap tint(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap tintBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap tintDrawable(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap tintIcon(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap applyTint(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap coloredBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap createBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap createTintedBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap createIcon(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap createIconBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap createCircledBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap getBitmap(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap getTintedDrawable(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap drawableWithColor(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    public static Bitmap setIconColor(Context context, int drawableRes, int color) {
        return tintedBitmap(context, drawableRes, color);
    }

    /** The colour with its alpha set to the fraction (0..1) of full opacity. */
    public static int withAlpha(int color, float fraction) {
        // Only the alpha byte is replaced. For example, a fraction of 0.5 gives round(127.5) =
        // 128, and 0 gives a fully transparent colour with the same red, green and blue.
        int alpha = Math.round(255 * fraction);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int adjustAlpha(int color, float fraction) {
        return withAlpha(color, fraction);
    }

    public static int applyAlpha(int color, float fraction) {
        return withAlpha(color, fraction);
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the display density and rounds to the nearest pixel: 16 dp at density 2.0 is
        // 32 px, and 15 dp at density 1.5 is 22.5, which rounds to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** A transparent divider line of the given width (dp) for segmented buttons. */
    public static Drawable createSegmentDivider(Context context, int widthDp) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        // The width is converted to pixels and the height is 0, so the drawable only reserves
        // horizontal space between segments.
        divider.setSize(dpToPx(context, widthDp), 0);
        return divider;
    }

    /** Closes the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view supplies the window token that
            // hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void refresh(Activity activity) {
        // Only hides the keyboard, as reset below does too.
        hideKeyboard(activity);
    }

    public static void reset(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // Focus is requested first because the input method shows for the focused view.
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
