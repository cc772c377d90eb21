/*
 * Describes a report layout section: its column definitions parsed from JSON, a section type and a
 * column count.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Layout extends JsonModel {
    @NotNull
    private final ReportColumnList columns;

    private final int sectionType;
    private final int columnCount;


    public final int getColumnCount() {
        return this.columnCount;
    }

    @NotNull
    public final ReportColumnList getColumns() {
        return this.columns;
    }

    public final int getSectionType() {
        return this.sectionType;
    }

    public Layout(@NotNull JSONObject json) {
        super(json.toString());
        this.columns = new ReportColumnList(JsonParser.INSTANCE.getArray(json, "columns"));
        // A missing section_type defaults to 0 and a missing column_count to 4, so a layout with
        // only columns still has a usable grid width.
        this.sectionType = JsonParser.INSTANCE.getInt(json, "section_type", 0);
        this.columnCount = JsonParser.INSTANCE.getInt(json, "column_count", 4);
    }
}
