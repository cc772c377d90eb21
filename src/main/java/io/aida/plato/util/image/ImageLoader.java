package io.aida.plato.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves downloaded images to files and shows them; an instance loads avatars as AvatarLoader
 * does.
 */
public class ImageLoader extends AvatarLoader {

    /** Writes the bitmap as PNG into the file. */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Writes a downloaded image into the file. */
    public static void saveStream(Bitmap bitmap, File file) throws IOException {
        saveBitmap(bitmap, file);
    }

    public static void save(Bitmap bitmap, File file) throws IOException {
        saveBitmap(bitmap, file);
    }

    /** Shows the bitmap in the view, on the activity's UI thread. */
    public static void showBitmap(Activity activity, final ImageView view, final Bitmap bitmap) {
        activity.runOnUiThread(() -> view.setImageBitmap(bitmap));
    }
}
