/*
 * Parses a JSON array into FieldFilter objects and narrows ArrayList's Object-typed lookups to
 * that element type. Each Object override checks the type and then calls a typed helper, and each
 * helper calls the ArrayList implementation directly, so size, contains, indexOf, lastIndexOf and
 * remove(Object) never loop back through one another.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FieldFilter items in JSON array order, unsorted. The Object overrides return false or -1 for
 * other types.
 */
public final class FieldFilterList extends ArrayList<FieldFilter> {

    public boolean containsFilter(FieldFilter filter) {
        return super.contains(filter);
    }

    /**
     * Must call super.size(), because size() delegates here and would otherwise recurse.
     */
    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        // instanceof is false for null, so contains(null) returns false even if a null element was
        // added.
        if (obj instanceof FieldFilter) {
            return containsFilter((FieldFilter) obj);
        }
        return false;
    }

    public int indexOfFilter(FieldFilter filter) {
        return super.indexOf(filter);
    }

    public int lastIndexOfFilter(FieldFilter filter) {
        return super.lastIndexOf(filter);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof FieldFilter) {
            return indexOfFilter((FieldFilter) obj);
        }
        return -1;
    }

    public boolean removeFilter(FieldFilter filter) {
        return super.remove(filter);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof FieldFilter) {
            return lastIndexOfFilter((FieldFilter) obj);
        }
        return -1;
    }

    /**
     * Only removal by element is narrowed; remove(int) keeps ArrayList behaviour, and a null
     * argument returns false without searching.
     */
    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof FieldFilter) {
            return removeFilter((FieldFilter) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Each element must be a JSON object. A null from getObject throws.
     */
    public FieldFilterList(@NotNull JSONArray locations) {
        int length = locations.length();
        // The loop bound is read once, and an empty array leaves the list empty.
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonParser.INSTANCE.getObject(locations, i);
            Intrinsics.checkNotNull(json);
            add(new FieldFilter(json));
        }
    }
}
