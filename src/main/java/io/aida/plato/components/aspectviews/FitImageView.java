package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image that fills the available width and sizes its height to the picture, centred without
 * cropping.
 */
public class FitImageView extends AspectImageView {

    public FitImageView(Context context) {
        super(context);
        init();
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    /** Lets go of the shown picture, e.g. when the screen's views are destroyed. */
    public void recycle() {
        setImageDrawable(null);
    }
}
