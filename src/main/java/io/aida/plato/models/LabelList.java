package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of Label2. The Object-typed overrides delegate to the typed methods. Passing anything that
 * is not a Label2 yields false or -1 and leaves the list unchanged.
 */
public final class LabelList extends ArrayList<Label2> {
    public int count() {
        return super.size();
    }

    public boolean containsLabel(Label2 label) {
        return super.contains(label);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        if (obj instanceof Label2) {
            return containsLabel((Label2) obj);
        }
        return false;
    }

    public int indexOfLabel(Label2 label) {
        return super.indexOf(label);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof Label2) {
            return indexOfLabel((Label2) obj);
        }
        return -1;
    }

    public int lastIndexOfLabel(Label2 label) {
        return super.lastIndexOf(label);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Label2) {
            return lastIndexOfLabel((Label2) obj);
        }
        return -1;
    }

    public boolean removeLabel(Label2 label) {
        return super.remove(label);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (obj instanceof Label2) {
            return removeLabel((Label2) obj);
        }
        return false;
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }


    /**
     * Each array element becomes one Label2, added in array order.
     */
    public LabelList(JSONArray post) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.objectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Label2(object));
        }
    }
}
