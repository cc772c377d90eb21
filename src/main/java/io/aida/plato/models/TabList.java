/*
 * Builds a list of ContentPage tabs from a JSON array, tags each with the same type string, and
 * sorts the list once at construction by ContentPage's natural ordering. The overridden contains,
 * indexOf, lastIndexOf and remove accept any Object but act only on ContentPage arguments,
 * answering false or -1 for anything else. size delegates to tabCount.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class TabList extends ArrayList<ContentPage> {
    public TabList(JSONArray tabs, String type) {
        // Every array entry must be an object, since a null from getObjectAt fails checkNotNull.
        super();

        int count = tabs.length();
        for (int i = 0; i < count; i++) {
            JSONObject json = JsonParser.INSTANCE.getObjectAt(tabs, i);
            Intrinsics.checkNotNull(json);
            super.add(new ContentPage(json, type));
        }

        // Collections.sort requires ContentPage to be Comparable; tabs added after construction
        // are not re-sorted.
        Collections.sort(this);
    }

    public boolean containsTab(ContentPage tab) {
        return super.contains(tab);
    }

    public int tabCount() {
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        // A non-ContentPage argument, including null, returns false without searching.
        if (element instanceof ContentPage) {
            return this.containsTab((ContentPage)element);
        } else {
            return false;
        }
    }

    public int indexOfTab(ContentPage tab) {
        return super.indexOf(tab);
    }

    public int lastIndexOfTab(ContentPage tab) {
        return super.lastIndexOf(tab);
    }

    @Override
    public final int indexOf(Object element) {
        if (element instanceof ContentPage) {
            return this.indexOfTab((ContentPage)element);
        } else {
            return -1;
        }
    }

    public boolean removeTab(ContentPage tab) {
        return super.remove(tab);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element instanceof ContentPage) {
            return this.lastIndexOfTab((ContentPage)element);
        } else {
            return -1;
        }
    }

    @Override
    public final boolean remove(Object element) {
        // Only remove(Object) is guarded; remove by index is the inherited ArrayList method.
        if (element instanceof ContentPage) {
            return this.removeTab((ContentPage)element);
        } else {
            return false;
        }
    }

    @Override
    public final int size() {
        return this.tabCount();
    }
}
