// Stand-in for StickyHeaderGrid, com.codewaves.stickyheadergrid (not served by any registry here): only the members this app calls.
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid of the given number of columns in which each section header takes a whole row.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    private RecyclerView.Adapter<?> adapter;

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter instanceof StickyHeaderGridAdapter && ((StickyHeaderGridAdapter) adapter).isHeader(position)) {
                    return getSpanCount();
                }
                return 1;
            }
        });
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        adapter = view.getAdapter();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        adapter = newAdapter;
    }
}
