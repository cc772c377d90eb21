package io.aida.plato.components.images;

import android.graphics.Bitmap;

/**
 * Shrinks bitmaps so that neither side exceeds a maximum, keeping the aspect ratio. Smaller
 * bitmaps are returned as they are.
 */
public class BitmapScaler {

    private final int maxDimension;

    public BitmapScaler(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    public Bitmap scale(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int larger = Math.max(width, height);
        if (larger <= maxDimension || larger == 0) {
            return source;
        }
        float ratio = (float) maxDimension / larger;
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }
}
