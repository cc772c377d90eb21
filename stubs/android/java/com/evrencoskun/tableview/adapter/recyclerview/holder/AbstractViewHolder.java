// Stand-in for TableView, com.evrencoskun.tableview (not served by any registry here): only the members this app calls.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one corner, header or cell view of a TableView.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
