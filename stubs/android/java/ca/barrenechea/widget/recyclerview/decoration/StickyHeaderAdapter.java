// Stand-in for header-decor, ca.barrenechea.widget.recyclerview.decoration (not served by any registry here): only the members this app calls.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a StickyHeaderDecoration which header each item falls under, and makes and binds the
 * header views.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    /** The id of the item's header; items in a row with the same id share one header. */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
