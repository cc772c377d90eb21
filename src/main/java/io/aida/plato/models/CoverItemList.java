package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The typed helpers go straight to super. The Object overrides use them and reject other types,
 * including null.
 */
public final class CoverItemList extends ArrayList<CoverItem> {
    public int itemCount() {
        return super.size();
    }

    public boolean containsItem(@NotNull final CoverItem element) {
        return super.contains(element);
    }

    public int resultIndex(@NotNull final CoverItem element) {
        return super.indexOf(element);
    }

    public int lastResultIndex(@NotNull final CoverItem element) {
        return super.lastIndexOf(element);
    }

    public boolean removeItem(@NotNull final CoverItem element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(final Object element) {
        // Other types, null included, give false without searching.
        return element instanceof CoverItem ? this.containsItem((CoverItem)element) : false;
    }

    @Override
    public final int indexOf(final Object element) {
        // Other types, null included, give -1 without searching.
        return element instanceof CoverItem ? this.resultIndex((CoverItem)element) : -1;
    }

    @Override
    public final int lastIndexOf(final Object element) {
        return element instanceof CoverItem ? this.lastResultIndex((CoverItem)element) : -1;
    }

    @Override
    public final boolean remove(final Object element) {
        // Covers element removal only; remove(int) is inherited as is.
        return element instanceof CoverItem ? this.removeItem((CoverItem)element) : false;
    }

    @Override
    public final int size() {
        return this.itemCount();
    }

    /**
     * Returns the element only when there is exactly one. Both an empty list and a list of two or
     * more give null.
     */
    @Nullable
    public final CoverItem getSingle() {
        if (this.size() == 1) {
            return this.get(0);
        }
        return null;
    }

    public CoverItemList() {
    }

    /**
     * Keeps array order with no sort. A non-object element makes checkNotNull throw.
     */
    public CoverItemList(@NotNull final JSONArray results) {
        super();
        final int j = results.length();

        for (int i = 0; i < j; i++) {
            final JSONObject item = JsonParser.INSTANCE.getObjectAt(results, i);
            Intrinsics.checkNotNull(item);
            this.add(new CoverItem(item));
        }
    }
}
