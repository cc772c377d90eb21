// Stand-in for TableView, com.evrencoskun.tableview (not served by any registry here): only the members this app calls.
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

/**
 * Gives a TableView its column headers (CH), row headers (RH) and rows of cells (C), and makes
 * and binds their views.
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    protected List<CH> mColumnHeaderItems;
    protected List<RH> mRowHeaderItems;
    protected List<List<C>> mCellItems;
    private TableView tableView;

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    /** Replaces all items and redraws the table; null lists count as empty. */
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        mColumnHeaderItems = columnHeaderItems;
        mRowHeaderItems = rowHeaderItems;
        mCellItems = cellItems;
        if (tableView != null) tableView.rebuild();
    }

    public List<CH> getColumnHeaderItems() {
        return mColumnHeaderItems;
    }

    public List<RH> getRowHeaderItems() {
        return mRowHeaderItems;
    }

    public List<List<C>> getCellItems() {
        return mCellItems;
    }

    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    public int getCellItemViewType(int position) {
        return 0;
    }

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cellItemModel, int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, CH columnHeaderItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, RH rowHeaderItemModel, int rowPosition);

    public abstract View onCreateCornerView(ViewGroup parent);
}
