// Stand-in for TableView, com.evrencoskun.tableview (not served by any registry here): only the members this app calls.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.Collections;
import java.util.List;

/**
 * A table that scrolls both ways: a first row of the corner view and the column headers, then
 * one row per row header with its cells. Clicks and long presses go to the listener.
 */
public class TableView extends FrameLayout {
    private final TableLayout table;
    private AbstractTableAdapter<?, ?, ?> adapter;
    private ITableViewListener listener;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stub puts the corner, headers and cells in one pair of nested scroll views, so the
        // headers scroll out of sight with the cells. The library keeps its column and row headers
        // fixed while the cells scroll.
        ScrollView vertical = new ScrollView(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        table = new TableLayout(context);
        horizontal.addView(table);
        vertical.addView(horizontal);
        addView(vertical);
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        rebuild();
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : Collections.emptyList();
    }

    /** Makes and binds every view again from the adapter's items. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void rebuild() {
        // Every row, header and cell view is made and bound again on each rebuild, with no
        // recycling, unlike the library's RecyclerView-based lists, which bind only the views on
        // screen.
        table.removeAllViews();
        if (adapter == null) return;
        AbstractTableAdapter a = adapter;
        List<Object> columnHeaders = orEmpty(a.getColumnHeaderItems());
        List<Object> rowHeaders = orEmpty(a.getRowHeaderItems());
        List<List<Object>> cells = orEmpty(a.getCellItems());

        TableRow headerRow = new TableRow(getContext());
        View corner = a.onCreateCornerView(headerRow);
        headerRow.addView(corner != null ? corner : new View(getContext()));
        for (int column = 0; column < columnHeaders.size(); column++) {
            AbstractViewHolder holder = a.onCreateColumnHeaderViewHolder(headerRow, a.getColumnHeaderItemViewType(column));
            a.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            final int c = column;
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onColumnHeaderClicked(holder, c);
            });
            holder.itemView.setOnLongClickListener(v -> {
                if (listener != null) listener.onColumnHeaderLongPressed(holder, c);
                return listener != null;
            });
            headerRow.addView(holder.itemView);
        }
        table.addView(headerRow);

        int rows = Math.max(rowHeaders.size(), cells.size());
        for (int row = 0; row < rows; row++) {
            TableRow tableRow = new TableRow(getContext());
            final int r = row;
            if (row < rowHeaders.size()) {
                AbstractViewHolder holder = a.onCreateRowHeaderViewHolder(tableRow, a.getRowHeaderItemViewType(row));
                a.onBindRowHeaderViewHolder(holder, rowHeaders.get(row), row);
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onRowHeaderClicked(holder, r);
                });
                holder.itemView.setOnLongClickListener(v -> {
                    if (listener != null) listener.onRowHeaderLongPressed(holder, r);
                    return listener != null;
                });
                tableRow.addView(holder.itemView);
            } else {
                tableRow.addView(new View(getContext()));
            }
            List<Object> rowCells = row < cells.size() ? orEmpty(cells.get(row)) : Collections.emptyList();
            for (int column = 0; column < rowCells.size(); column++) {
                AbstractViewHolder holder = a.onCreateCellViewHolder(tableRow, a.getCellItemViewType(column));
                a.onBindCellViewHolder(holder, rowCells.get(column), column, row);
                final int c = column;
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onCellClicked(holder, c, r);
                });
                holder.itemView.setOnLongClickListener(v -> {
                    if (listener != null) listener.onCellLongPressed(holder, c, r);
                    return listener != null;
                });
                tableRow.addView(holder.itemView);
            }
            table.addView(tableRow);
        }
    }
}
