/*
 * A list of display fields with aliases for the basic list operations, plus a filter that keeps
 * only the fields whose resolved text for a given user is not blank.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.text.StringsKt;

public final class DisplayFieldList extends java.util.ArrayList<DisplayField> {
    public DisplayFieldList() {}
    public boolean containsField(DisplayField field) {
        return super.contains(field);
    }
    public int fieldCount() {
        return super.size();
    }
    public int indexOfField(DisplayField field) {
        return super.indexOf(field);
    }
    public int lastIndexOfField(DisplayField field) {
        return super.lastIndexOf(field);
    }
    public boolean removeField(DisplayField field) {
        return super.remove(field);
    }
    /**
     * Builds a new list in the original order and leaves this one unchanged; Kotlin's isBlank
     * treats whitespace-only text as blank, so a field resolving to spaces is dropped.
     */
    public final DisplayFieldList getFieldsWithValue(User currentUser) {
        Collection<DisplayField> filtered = new ArrayList<>();
        for (DisplayField field : this) {
            if (!StringsKt.isBlank(field.resolveText(currentUser))) {
                filtered.add(field);
            }
        }
        return new DisplayFieldList(filtered);
    }

    public DisplayFieldList(Collection<DisplayField> collection) {
        super(collection);
    }
}
