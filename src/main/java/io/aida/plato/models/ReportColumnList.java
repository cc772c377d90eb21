package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of ReportColumn. The Object-typed overrides delegate to the typed methods. Passing anything that
 * is not a ReportColumn yields false or -1 and leaves the list unchanged.
 */
public final class ReportColumnList extends ArrayList<ReportColumn> {
    public int count() {
        return super.size();
    }

    public boolean containsColumn(ReportColumn column) {
        return super.contains(column);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        if (obj instanceof ReportColumn) {
            return containsColumn((ReportColumn) obj);
        }
        return false;
    }

    public int indexOfColumn(ReportColumn column) {
        return super.indexOf(column);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof ReportColumn) {
            return indexOfColumn((ReportColumn) obj);
        }
        return -1;
    }

    public int lastIndexOfColumn(ReportColumn column) {
        return super.lastIndexOf(column);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj instanceof ReportColumn) {
            return lastIndexOfColumn((ReportColumn) obj);
        }
        return -1;
    }

    public boolean removeColumn(ReportColumn column) {
        return super.remove(column);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (obj instanceof ReportColumn) {
            return removeColumn((ReportColumn) obj);
        }
        return false;
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }


    /**
     * Each array element becomes one ReportColumn, added in array order.
     */
    public ReportColumnList(JSONArray post) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new ReportColumn(object));
        }
    }
}
