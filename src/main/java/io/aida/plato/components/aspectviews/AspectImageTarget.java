package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Picasso target that puts the loaded bitmap into an image view. With adjustHeight the view's
 * height is set from the view width and the bitmap's aspect ratio, so the whole picture shows
 * without letterboxing.
 */
public class AspectImageTarget implements Target {

    // Picasso keeps targets only weakly; pending ones are held here until they complete.
    private static final Set<AspectImageTarget> PENDING = new HashSet<>();

    private final Context context;
    private final ImageView imageView;
    private final boolean adjustHeight;

    public AspectImageTarget(Context context, ImageView imageView, boolean adjustHeight) {
        this.context = context;
        this.imageView = imageView;
        this.adjustHeight = adjustHeight;
        PENDING.add(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        PENDING.remove(this);
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        if (adjustHeight && bitmap.getWidth() > 0) {
            int width = imageView.getWidth();
            if (width > 0) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                if (params != null) {
                    params.height = (int) ((long) width * bitmap.getHeight() / bitmap.getWidth());
                    imageView.setLayoutParams(params);
                }
            } else {
                imageView.setAdjustViewBounds(true);
            }
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        PENDING.remove(this);
        if (imageView != null && errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (imageView != null && placeHolderDrawable != null) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }
}
