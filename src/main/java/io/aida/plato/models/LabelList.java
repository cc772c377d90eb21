/*
 * Holds Label objects in an ArrayList, either filled from a JSON array of label objects or left
 * empty. The Object-typed contains, indexOf, lastIndexOf and remove check the argument's type
 * first. Anything not a Label gives false or -1 and leaves the list unchanged; otherwise the typed
 * method runs ArrayList's own lookup. size reaches ArrayList's size through count.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonParser;

public final class LabelList extends ArrayList<Label> {
    public LabelList() {
    }

    public boolean containsLabel(Label label) {
        return super.contains(label);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Label) {
            return containsLabel((Label) obj);
        }
        return false;
    }

    public int indexOfLabel(Label label) {
        return super.indexOf(label);
    }

    public int lastIndexOfLabel(Label label) {
        return super.lastIndexOf(label);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Label) {
            return indexOfLabel((Label) obj);
        }
        return -1;
    }

    public boolean removeLabel(Label label) {
        return super.remove(label);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Label) {
            return lastIndexOfLabel((Label) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Label) {
            return removeLabel((Label) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Adds one Label per array element, in array order. An element that getObjectAt returns as
     * null fails the check and aborts construction.
     */
    public LabelList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Label(object));
        }
    }

}
