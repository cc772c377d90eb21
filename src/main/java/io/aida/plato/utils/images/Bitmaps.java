/*
 * Forwards save to FileUtils.saveBitmap, so any IOException it throws reaches the caller.
 */
package io.aida.plato.utils.images;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import io.aida.plato.util.FileUtils;

/** Writes bitmaps to files (PNG, as FileUtils.saveBitmap). */
public final class Bitmaps {

    private Bitmaps() {
    }

    public static void save(Bitmap bitmap, File file) throws IOException {
        FileUtils.saveBitmap(bitmap, file);
    }
}
