/*
 * Shows report data in a TableView grid. Every view, whether cell, row header, column header or
 * corner, is a padded TextView made by createTextView and held in a LabelViewHolder. Each bind
 * method casts the holder back and sets its text. Cells and row headers take their text from
 * getDisplayValue with the level's localiser, while column headers and the corner use getName. The
 * level given to the constructor sets both the theme colours and the localised strings.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.ReportColumn;
import io.aida.plato.util.StringUtils;

/**
 * Fills the job report table: column headers show the column names, row headers and cells their
 * values (or the "no data" text). A cell with a background colour is drawn in it. The corner shows
 * the name of the first column.
 */
public final class JobReportTableAdapter extends AbstractTableAdapter<ReportColumn, ReportColumn, ReportColumn> {
    private final Context context;
    private final ReportColumn cornerColumn;
    private final ColorTheme themer;
    private final LocalizedStringProvider localiser;
    /**
     * Padding in pixels, used on all four sides of every label.
     */
    private final int padding;

    public JobReportTableAdapter(Context context, Level level, ReportColumn cornerColumn) {
        this.context = context;
        this.cornerColumn = cornerColumn;
        this.themer = new ColorTheme(context, level);
        this.localiser = new LocalizedStringProvider(context, level);
        // Turns 8 dp into pixels and truncates the result: at density 2.0 this is 16 px, and at
        // 1.5 it is 12 px.
        this.padding = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Gives each label the same padding, vertical centring and subtitle colour. Only the headers
     * and the corner pass bold.
     */
    private TextView createTextView(boolean bold) {
        TextView textView = new TextView(this.context);
        textView.setPadding(this.padding, this.padding, this.padding, this.padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(this.themer.subtitleColor());
        if (bold) {
            textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return textView;
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return new LabelViewHolder(createTextView(false));
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, ReportColumn cell, int columnPosition, int rowPosition) {
        // The cast holds because onCreateCellViewHolder always returns a LabelViewHolder.
        LabelViewHolder labelHolder = (LabelViewHolder) holder;
        labelHolder.textView.setText(cell.getDisplayValue(this.localiser));
        // Cells without a colour of their own take the card colour.
        if (StringUtils.isNotEmpty(cell.getBackgroundColor())) {
            labelHolder.textView.setBackgroundColor(this.themer.parseColor(cell.getBackgroundColor()));
        } else {
            // Both branches set a colour, so a reused view never keeps the background of the cell
            // it showed before.
            labelHolder.textView.setBackgroundColor(this.themer.cardColorValue());
        }
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        // Column headers are drawn bold so they stand apart from the cells.
        return new LabelViewHolder(createTextView(true));
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ReportColumn column, int columnPosition) {
        ((LabelViewHolder) holder).textView.setText(column.getName());
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        // Row headers are bold like the column headers.
        return new LabelViewHolder(createTextView(true));
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, ReportColumn row, int rowPosition) {
        ((LabelViewHolder) holder).textView.setText(row.getDisplayValue(this.localiser));
    }

    @Override
    public View onCreateCornerView(ViewGroup parent) {
        TextView corner = createTextView(true);
        // With no corner column, the corner stays a blank bold label.
        if (this.cornerColumn != null) {
            corner.setText(this.cornerColumn.getName());
        }
        return corner;
    }

    /**
     * Keeps the TextView so the bind methods can reach it without a lookup.
     */
    static final class LabelViewHolder extends AbstractViewHolder {
        final TextView textView;

        LabelViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
