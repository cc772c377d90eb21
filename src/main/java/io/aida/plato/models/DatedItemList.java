/*
 * List of DatedItem built empty, from an existing collection, or from a JSON array, on the
 * ComparableArrayList base; its elements compare newest update first.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class DatedItemList extends io.aida.plato.components.lists.ComparableArrayList<DatedItem> {

    public DatedItemList() {
    }

    public DatedItemList(@NotNull java.util.Collection<DatedItem> collection) {
        super(collection);
    }

    @Nullable
    @Override
    public DatedItemList copyEmpty() {
        return new DatedItemList(this);
    }

    public DatedItemList(@NotNull JSONArray post) {
        super();

        int length = post.length();
        for (int i = 0; i < length; i++) {
            // Entries keep array order, and a null from getObjectAt makes requireNonNull throw.
            add(new DatedItem(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(post, i))));
        }
    }
}
