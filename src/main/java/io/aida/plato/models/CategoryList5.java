package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryList5 extends ComparableArrayList<Category3> {
    @NotNull
    @Override
    public ComparableArrayList<Category3> copyEmpty() {
        return new CategoryList5(this);
    }

    public CategoryList5(@NotNull final JSONArray categories) {
        super();
        final int count = categories.length();

        for (int i = 0; i < count; i++) {
            final JSONObject category = JsonParser.instance.getObjectAt(categories, i);
            Intrinsics.checkNotNull(category);
            this.add(new Category3(category));
        }

        // Category3.compareTo returns 0 for every pair, and the sort is stable, so array order is
        // kept.
        Collections.sort(this);
    }

    public CategoryList5(@NotNull final Collection<Category3> collection) {
        // Sorted the same way as the JSON constructor.
        super(collection);
        Collections.sort(this);
    }
}
