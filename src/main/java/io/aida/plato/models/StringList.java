/*
 * Wraps a JSON array of strings, copying each element in order into a list that getItems and
 * getUrls expose.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class StringList extends JsonModel {
    private final ArrayList<String> items = new ArrayList<>();

    public StringList(JSONArray jsonArray) {
        super(jsonArray.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonArray, "jsonArray");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // A null element fails the check and aborts construction.
            String item = JsonParser.INSTANCE.getString(jsonArray, i);
            Intrinsics.checkNotNull(item);
            items.add(item);
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this object.
     */
    public final ArrayList<String> getItems() {
        return this.items;
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final ArrayList<String> getUrls() {
        return getItems();
    }
}
