/*
 * Holds Puzzle objects and sorts them by Puzzle's natural order when the list is built from a JSON
 * array or from a collection. findItem looks up a puzzle by id.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PuzzleList extends ComparableArrayList<Puzzle> {
    @Nullable
    public final Puzzle findItem(@NotNull final String itemId) {
        for (final Puzzle item : this) {
            // Scans in list order and returns the first puzzle whose id equals itemId, or null
            // when none matches.
            if (Intrinsics.areEqual(item.getId(), itemId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Elements are sorted by Puzzle's natural order after loading. A non-object element makes
     * checkNotNull throw.
     */
    public PuzzleList(@NotNull final JSONArray items) {
        super();
        final int count = items.length();

        for (int i = 0; i < count; i++) {
            final JSONObject singleItem = JsonParser.INSTANCE.getObjectAt(items, i);
            Intrinsics.checkNotNull(singleItem);
            this.add(new Puzzle(singleItem));
        }

        Collections.sort(this);
    }

    @NotNull
    @Override
    public ComparableArrayList<Puzzle> copyEmpty() {
        // Returns a new PuzzleList holding the same puzzles, which the collection constructor
        // sorts again.
        return new PuzzleList(this);
    }

    /**
     * Creates an empty list with nothing to sort.
     */
    public PuzzleList() {
    }

    public PuzzleList(@NotNull final Collection<Puzzle> collection) {
        super(collection);
        // Sorting after the copy orders the list whatever order the collection supplied.
        Collections.sort(this);
    }
}
