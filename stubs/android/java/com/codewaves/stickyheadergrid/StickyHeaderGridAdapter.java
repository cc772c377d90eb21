// Stand-in for StickyHeaderGrid, com.codewaves.stickyheadergrid (not served by any registry here): only the members this app calls.
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of sections: each section is a header followed by its items, laid out in order.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isHeader() {
            return false;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getSectionCount() {
        return 0;
    }

    public int getSectionItemCount(int section) {
        return 0;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    /** The section at the adapter position and the item's offset in it (-1 for the header). */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int size = 1 + getSectionItemCount(section);
            if (position < start + size) return new int[]{section, position - start - 1};
            start += size;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    /** True when the adapter position holds a section header. */
    public boolean isHeader(int position) {
        return locate(position)[1] < 0;
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getSectionItemCount(section);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        int[] location = locate(position);
        if (location[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, location[0]);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, location[0], location[1]);
        }
    }
}
