package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Object overloads below route to the typed helpers. Each helper calls super, so none of them
 * recurses back into an override.
 */
public final class FieldList extends ArrayList<DependentField2> {
    public int fieldCount() {
        return super.size();
    }

    public boolean containsField(@NotNull final DependentField2 element) {
        return super.contains(element);
    }

    public int fieldIndex(@NotNull final DependentField2 element) {
        return super.indexOf(element);
    }

    public int lastFieldIndex(@NotNull final DependentField2 element) {
        return super.lastIndexOf(element);
    }

    public boolean removeField(@NotNull final DependentField2 element) {
        return super.remove(element);
    }

    /**
     * Any argument that is not a DependentField2, null included, gives false without touching the
     * list.
     */
    @Override
    public final boolean contains(final Object element) {
        return element instanceof DependentField2 ? this.containsField((DependentField2)element) : false;
    }

    @Override
    public final int indexOf(final Object element) {
        // Non-DependentField2 arguments, null included, always give -1.
        return element instanceof DependentField2 ? this.fieldIndex((DependentField2)element) : -1;
    }

    @Override
    public final int lastIndexOf(final Object element) {
        return element instanceof DependentField2 ? this.lastFieldIndex((DependentField2)element) : -1;
    }

    @Override
    public final boolean remove(final Object element) {
        // Only removes by element. The inherited remove(int) is untouched.
        return element instanceof DependentField2 ? this.removeField((DependentField2)element) : false;
    }

    @Override
    public final int size() {
        return this.fieldCount();
    }

    /**
     * Keeps array order with no sort. Every element must be a JSON object, or checkNotNull throws.
     */
    public FieldList(@NotNull final JSONArray fields) {
        super();
        final int count = fields.length();

        for (int i = 0; i < count; i++) {
            final JSONObject field = JsonParser.instance.getObjectAt(fields, i);
            Intrinsics.checkNotNull(field);
            this.add(new DependentField2(field));
        }
    }
}
