package io.aida.plato.models;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonParser;

/**
 * The Object-typed contains, indexOf, lastIndexOf and remove route Label arguments to the typed
 * helpers and return false or -1 for any other type, null included.
 */
public final class LabelList extends ArrayList<Label> {
    public LabelList() {
    }

    public boolean containsChoice(Label label) {
        return super.contains(label);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Label) {
            return containsChoice((Label) obj);
        }
        return false;
    }

    public int indexOfChoice(Label label) {
        return super.indexOf(label);
    }

    public int lastIndexOfChoice(Label label) {
        return super.lastIndexOf(label);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Label) {
            return indexOfChoice((Label) obj);
        }
        return -1;
    }

    public boolean removeChoice(Label label) {
        return super.remove(label);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Label) {
            return lastIndexOfChoice((Label) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Label) {
            return removeChoice((Label) obj);
        }
        return false;
    }

    /**
     * size() goes through count(), which calls super.size(); count() must not call size(), or the
     * two would recurse forever.
     */
    @Override
    public final int size() {
        return count();
    }

    /**
     * One Label per array element, in array order.
     */
    public LabelList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.parser.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Label(object));
        }
    }

}
