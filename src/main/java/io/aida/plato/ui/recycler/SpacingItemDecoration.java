/*
 * Adds spacing around RecyclerView items: half the spacing on each side, a full spacing below
 * every item, and a full spacing above only the item at layout position 0.
 */
package io.aida.plato.ui.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is integer division, so a spacing of 5 gives 2 on each side.
        outRect.left = spacing/2;
        outRect.right = spacing/2;
        outRect.bottom = spacing;

        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
    }
}
