/*
 * Static helpers for setting up a RecyclerView. One turns off change animations when the item
 * animator is a SimpleItemAnimator. The other marks the visible range of a LinearLayoutManager as
 * changed. init, configure, applyDefaults and reset each do the first, and update does the second.
 * Null arguments make both helpers do nothing.
 */
package io.aida.plato.ui.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerViews {

    public static void disableChangeAnimations(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator anim = recyclerView.getItemAnimator();
            if (anim != null && anim instanceof SimpleItemAnimator ) {
                SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) anim;
                // Without change animations, a changed item is rebound in place instead of
                // cross-fading between the old and new views.
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
        }
    }

    public static void notifyVisibleItemsChanged(RecyclerView.Adapter adapter, LinearLayoutManager layoutManager) {
        if (adapter != null && layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // we add 1 to the end, to notify the last item.
            adapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
        }
    }

    // The names some screens use for the two helpers above.

    public static void init(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void configure(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void applyDefaults(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void reset(RecyclerView recyclerView) {
        disableChangeAnimations(recyclerView);
    }

    public static void update(RecyclerView.Adapter adapter, LinearLayoutManager layoutManager) {
        notifyVisibleItemsChanged(adapter, layoutManager);
    }
}
