/*
 * Builds a list of exhibitor categories from a JSON array or from an existing collection, wrapping
 * each JSON object in an ExhibitorCategory and sorting once all entries are in.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ExhibitorCategoryList extends ComparableArrayList<ExhibitorCategory> {
    @NotNull
    @Override
    public ComparableArrayList<ExhibitorCategory> copyEmpty() {
        // Returns a new list that holds every current category, not an empty one, because it is
        // built through the collection constructor.
        return new ExhibitorCategoryList(this);
    }

    public ExhibitorCategoryList(@NotNull final JSONArray categories) {
        super();
        final int count = categories.length();

        for (int i = 0; i < count; i++) {
            final JSONObject category = JsonParser.INSTANCE.getObjectAt(categories, i);
            // A null from getObjectAt throws here and stops the whole list from being built.
            Intrinsics.checkNotNull(category);
            this.add(new ExhibitorCategory(category));
        }

        // ExhibitorCategory.compareTo returns 0 for every pair, and the sort is stable, so array order is
        // kept.
        Collections.sort(this);
    }

    public ExhibitorCategoryList(@NotNull final Collection<ExhibitorCategory> collection) {
        // Sorted the same way as the JSON constructor.
        super(collection);
        Collections.sort(this);
    }
}
