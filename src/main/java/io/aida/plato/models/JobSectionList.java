/*
 * Splits a parsed list of JobSection objects into report parts by their footer flag: the first
 * footer section is the summary row, every non-footer section is a row, and the columns come from
 * the layouts of the first non-footer section. For sections [footer F, A, B], the summary row is
 * F, the rows are A and B, and the columns are A's only.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonParser;

@SuppressWarnings("WeakerAccess")
public final class JobSectionList extends java.util.ArrayList<io.aida.plato.models.JobSection> {

    public JobSectionList() {

    }

    public JobSectionList(@NotNull JSONArray post) {
        super();

        int length = post.length();
        for (int i = 0; i < length; i++) {
            add(new io.aida.plato.models.JobSection(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(post, i))));
        }
    }

    @Nullable
    private io.aida.plato.models.JobSection findUnfinished() {

        for (io.aida.plato.models.JobSection item : this) {
            if (!item.isFooter()) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    public final JobSection getSummaryRow() {
        for (io.aida.plato.models.JobSection item : this) {
            if (item.isFooter()) {
                return item;
            }
        }
        return null;
    }

    @NotNull
    public final List<JobSection> getRows() {
        List<io.aida.plato.models.JobSection> toRet = CollectionFilter.select(this, new io.aida.plato.models.SectionFilter());

        return toRet;
    }

    @NotNull
    public final List<ReportColumn> getColumns() {
        ArrayList<ReportColumn> toRet = new ArrayList<>();
        io.aida.plato.models.JobSection unfinished = findUnfinished();
        // With no non-footer section, the column list comes back empty rather than null.
        if (unfinished != null) {
            for (io.aida.plato.models.Layout layout : unfinished.getGroups()) {
                toRet.addAll(layout.getColumns());
            }
        }
        return toRet;
    }
}
