/*
 * Turns a JSON array of objects into Layout instances and narrows the list's Object-typed queries
 * to Layout arguments. Each override checks the argument's type and delegates to a typed method
 * that calls the ArrayList version, so other types get false or -1 with the list untouched.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Layouts parsed from a JSON array, kept in array order with no sorting.
 */
public final class LayoutList extends ArrayList<Layout> {
    public LayoutList(JSONArray post) {
        super();
        // An empty array gives an empty list.
        int count = post.length();
        for (int i = 0; i < count; i++) {
            JSONObject json = JsonParser.INSTANCE.getObjectAt(post, i);
            // Every entry must be a JSON object; any other entry throws and aborts construction.
            Intrinsics.checkNotNull(json);
            super.add(new Layout(json));
        }

    }

    public boolean containsLayout(Layout layout) {
        return super.contains(layout);
    }

    /**
     * Must use super.size(); size() delegates here, so calling size() would recurse without end.
     */
    public int layoutCount() {
        return super.size();
    }

    /**
     * A non-Layout argument answers false at once, without reaching equals.
     */
    @Override
    public final boolean contains(Object element) {
        if (element instanceof Layout) {
            return this.containsLayout((Layout)element);
        } else {
            return false;
        }
    }

    public int indexOfLayout(Layout layout) {
        return super.indexOf(layout);
    }

    public int lastIndexOfLayout(Layout layout) {
        return super.lastIndexOf(layout);
    }

    @Override
    public final int indexOf(Object element) {
        if (element instanceof Layout) {
            return this.indexOfLayout((Layout)element);
        } else {
            return -1;
        }
    }

    public boolean removeLayout(Layout layout) {
        return super.remove(layout);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element instanceof Layout) {
            return this.lastIndexOfLayout((Layout)element);
        } else {
            return -1;
        }
    }

    /**
     * Only a Layout can be removed; anything else returns false and leaves the list unchanged.
     */
    @Override
    public final boolean remove(Object element) {
        if (element instanceof Layout) {
            return this.removeLayout((Layout)element);
        } else {
            return false;
        }
    }

    @Override
    public final int size() {
        return this.layoutCount();
    }
}
