package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of NamedGroup. The Object-typed overrides route through the typed methods. Any argument
 * that is not a NamedGroup gets false or -1, and the backing list is left untouched.
 */
public final class NamedGroupList extends ArrayList<NamedGroup> {
    public int count() {
        return super.size();
    }

    public boolean containsItem(NamedGroup item) {
        return super.contains(item);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        if (obj instanceof NamedGroup) {
            return containsItem((NamedGroup) obj);
        }
        return false;
    }

    public int indexOfItem(NamedGroup item) {
        return super.indexOf(item);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof NamedGroup) {
            return indexOfItem((NamedGroup) obj);
        }
        return -1;
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj instanceof NamedGroup) {
            return lastIndexOfItem((NamedGroup) obj);
        }
        return -1;
    }

    public int lastIndexOfItem(NamedGroup item) {
        return super.lastIndexOf(item);
    }

    @Override // java.util.AbstractCollection, java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (obj instanceof NamedGroup) {
            return removeItem((NamedGroup) obj);
        }
        return false;
    }

    public boolean removeItem(NamedGroup item) {
        return super.remove(item);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }


    public NamedGroupList(Collection<NamedGroup> collection) {
        super(collection);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(collection, "collection");
    }

    public NamedGroupList() {
    }

    /**
     * Each array element becomes one NamedGroup, in array order.
     */
    public NamedGroupList(JSONArray post) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new NamedGroup(object));
        }
    }

    /**
     * Returns the name of the first group whose id matches. When none matches it returns an empty
     * string, never null.
     */
    public final String findNameById(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        for (NamedGroup namedGroup : this) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(namedGroup.getId(), id)) {
                return namedGroup.getName();
            }
        }
        return "";
    }

    /**
     * The text shown for a stored single-choice value: the name of the option with that id.
     */
    public final String findDisplayValue(String value) {
        return findNameById(value);
    }
}
