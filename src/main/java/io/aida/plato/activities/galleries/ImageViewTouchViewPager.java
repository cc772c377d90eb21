/*
 * ViewPager that lets a zoomed ImageViewTouch child keep horizontal drags instead of the pager
 * turning the page. At minimum scale the default check applies; once zoomed, isAtEdge decides by
 * comparing the image's bitmap rectangle with the pager's visible rectangle.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchViewPager extends ViewPager {
    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Negative direction compares right edges, any other compares left edges; a gap over one pixel
     * returns true, so the child keeps the drag. Example: right edges 1080 and 1200 give 120, so
     * true. No bitmap rectangle gives false.
     */
    private boolean isAtEdge(ImageViewTouch imageViewTouch, int direction) {
        RectF currentImageRect = imageViewTouch.getBitmapRect();
        if(currentImageRect != null) {
            Rect pagerRect = new Rect();
            this.getGlobalVisibleRect(pagerRect);
            if (direction < 0) {
                float diff = Math.abs(currentImageRect.right - pagerRect.right);
                return diff > 1;
            } else {
                float diff = Math.abs(currentImageRect.left - pagerRect.left);
                return diff > 1;
            }
        } else {
            return false;
        }

    }

    @Override
    protected boolean canScroll (View view,
                          boolean checkV,
                          int dx, int x, int y) {

        if(view instanceof ImageViewTouch) {
            ImageViewTouch imageViewTouch = (ImageViewTouch)view;
            if(imageViewTouch.getScale() == imageViewTouch.getMinScale())
                return super.canScroll(view,checkV,dx,x,y);
            return isAtEdge(imageViewTouch,dx);
        }
        return super.canScroll(view,checkV,dx,x,y);
    }
}
