/*
 * Backs a RecyclerView adapter with a list the caller supplies and the adapter keeps by reference,
 * and replaces items in place after an equals-based lookup.
 */
package io.aida.plato.components.lists;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract  class ComparableListAdapter<T extends Comparable, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected final List<T> items;

    protected ComparableListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int indexOfItem(T item) {
        for (int i=0; i < items.size(); i++) {
            if (item.equals(this.items.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A null or unmatched item is ignored; only the first equal element is replaced and redrawn
     * through notifyItemChanged.
     */
    public void updateItem(T item) {

        if (item == null) {
            return;
        }

        final int index = indexOfItem(item);
        if (index != -1) {
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

}
