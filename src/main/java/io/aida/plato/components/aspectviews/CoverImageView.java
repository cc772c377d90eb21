package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import io.aida.plato.models.StringList;

/**
 * Cover picture of an item: the first image of the item's cover list, cropped to fill the view.
 */
public class CoverImageView extends ImageView {

    private StringList cover;

    public CoverImageView(Context context) {
        super(context);
        init();
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Loads the first non-empty URL of the cover. An empty or missing cover clears the image.
     */
    public void setCover(StringList cover) {
        this.cover = cover;
        setCover(cover == null ? null : cover.getItems());
    }

    /** The cover last given to setCover(StringList). */
    public StringList getCover() {
        return cover;
    }

    public void setCover(List<String> urls) {
        String url = null;
        if (urls != null) {
            for (String candidate : urls) {
                if (candidate != null && candidate.trim().length() > 0) {
                    url = candidate;
                    break;
                }
            }
        }
        if (url == null) {
            Picasso.get().cancelRequest(this);
            setImageDrawable(null);
            return;
        }
        Picasso.get().load(url).into(this);
    }
}
