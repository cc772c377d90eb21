package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of NamedItem parsed from a JSON array, kept in array order with no sorting. The Object
 * overrides answer false or -1 for anything that is not a NamedItem.
 */
public final class NamedItemList extends ArrayList<NamedItem> {
    public NamedItemList() {
    }

    public boolean containsItem(NamedItem item) {
        return super.contains(item);
    }

    /**
     * Must call super.size(), because size() delegates here and calling it would recurse without
     * end.
     */
    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof NamedItem) {
            return containsItem((NamedItem) obj);
        }
        return false;
    }

    public int indexOfItem(NamedItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOfItem(NamedItem item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof NamedItem) {
            return indexOfItem((NamedItem) obj);
        }
        return -1;
    }

    public boolean removeItem(NamedItem item) {
        return super.remove(item);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof NamedItem) {
            return lastIndexOfItem((NamedItem) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof NamedItem) {
            return removeItem((NamedItem) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Every element must be a JSON object. A null from getObject throws, so nothing partial is
     * kept.
     */
    public NamedItemList(JSONArray pictionaries) {
        int length = pictionaries.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonParser.INSTANCE.getObject(pictionaries, i);
            Intrinsics.checkNotNull(json);
            add(new NamedItem(json));
        }
    }
}
