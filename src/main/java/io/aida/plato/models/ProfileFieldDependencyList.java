/*
 * ArrayList of ProfileFieldDependency built from a JSON array. Its Object-typed contains, indexOf,
 * lastIndexOf and remove overrides check the argument's type first and forward to typed methods.
 * Those typed methods call ArrayList's own versions through super, so the overrides do not
 * recurse. size likewise forwards to dependencyCount, which reads super.size().
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileFieldDependencyList extends ArrayList<ProfileFieldDependency> {
    public int dependencyCount() {
        return super.size();
    }

    public boolean containsDependency(@NotNull final ProfileFieldDependency element) {
        // This must call super.contains; a call to this.contains would dispatch to the override,
        // which calls back here without end.
        return super.contains(element);
    }

    public int fieldIndex(@NotNull final ProfileFieldDependency element) {
        return super.indexOf(element);
    }

    public int lastFieldIndex(@NotNull final ProfileFieldDependency element) {
        return super.lastIndexOf(element);
    }

    /**
     * Removes only the first equal element and reports whether one was found.
     */
    public boolean removeDependency(@NotNull final ProfileFieldDependency element) {
        return super.remove(element);
    }

    /**
     * Any argument that is not a ProfileFieldDependency, null included, gives false without touching the
     * list.
     */
    @Override
    public final boolean contains(final Object element) {
        return element instanceof ProfileFieldDependency ? this.containsDependency((ProfileFieldDependency)element) : false;
    }

    @Override
    public final int indexOf(final Object element) {
        // Non-ProfileFieldDependency arguments, null included, always give -1.
        return element instanceof ProfileFieldDependency ? this.fieldIndex((ProfileFieldDependency)element) : -1;
    }

    @Override
    public final int lastIndexOf(final Object element) {
        // Same rule as indexOf: any argument that is not a ProfileFieldDependency gives -1.
        return element instanceof ProfileFieldDependency ? this.lastFieldIndex((ProfileFieldDependency)element) : -1;
    }

    @Override
    public final boolean remove(final Object element) {
        // A non-ProfileFieldDependency argument gives false and leaves the list unchanged.
        return element instanceof ProfileFieldDependency ? this.removeDependency((ProfileFieldDependency)element) : false;
    }

    @Override
    public final int size() {
        return this.dependencyCount();
    }

    public ProfileFieldDependencyList(@NotNull final JSONArray fields) {
        super();
        final int count = fields.length();

        for (int i = 0; i < count; i++) {
            final JSONObject field = JsonParser.INSTANCE.getObjectAt(fields, i);
            // A null object at index i throws NullPointerException and stops construction partway.
            Intrinsics.checkNotNull(field);
            this.add(new ProfileFieldDependency(field));
        }
    }
}
