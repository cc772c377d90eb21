package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * DependentField items. Lookups and removal return false or -1 for any other type, without calling
 * equals.
 */
public final class DependentFieldList extends ArrayList<DependentField> {
    @Override
    public final boolean contains(Object item) {
        if (!(item instanceof DependentField)) return false;

        return this.containsItem((DependentField) item);
    }

    @Override
    public final int indexOf(Object item) {
        if (!(item instanceof DependentField)) return -1;

        return this.indexOfItem((DependentField) item);
    }

    @Override
    public final int lastIndexOf(Object item) {
        if (!(item instanceof DependentField)) return -1;

        return this.lastIndexOfItem((DependentField) item);
    }

    @Override
    public final boolean remove(Object item) {
        if (!(item instanceof DependentField)) return false;

        return this.removeItem((DependentField) item);
    }

    @Override
    public final int size() {
        // count() reads super.size(). Routing it through size() again would recurse without end.
        return this.count();
    }

    /**
     * Builds one field per array element, in array order. An element read back as null stops
     * construction with a NullPointerException.
     */
    public DependentFieldList(JSONArray post) {
        int i = 0;
        int length = post.length();

        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);

            DependentField field = new DependentField(object);
            this.add(field);
        }
    }

    public final boolean containsItem(DependentField item) {
        return super.contains(item);
    }

    public final int count() {
        return super.size();
    }

    public final int indexOfItem(DependentField item) {
        return super.indexOf(item);
    }

    public final int lastIndexOfItem(DependentField item) {
        return super.lastIndexOf(item);
    }

    public final boolean removeItem(DependentField item) {
        return super.remove(item);
    }
}
