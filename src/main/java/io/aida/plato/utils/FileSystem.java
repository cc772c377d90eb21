/*
 * Passes each call straight to FileUtils with the same arguments, so any IOException from
 * FileUtils reaches the caller unchanged.
 */
package io.aida.plato.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import io.aida.plato.Level;
import io.aida.plato.util.FileUtils;

/** File helpers of the post composer (the FileUtils operations). */
public final class FileSystem {

    private FileSystem() {
    }

    /**
     * Returns whatever FileUtils.createFile gives for this context, level and suffix.
     */
    public static File createEmptyTempFile(Context context, Level level, String suffix) throws IOException {
        return FileUtils.createFile(context, level, suffix);
    }

    public static void writeBitmap(Bitmap bitmap, File file) throws IOException {
        FileUtils.saveBitmap(bitmap, file);
    }
}
