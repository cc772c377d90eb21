package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the items to append after an item: the list less that item, should a page repeat it; the
 * source list is left unchanged.
 */
public final class ListAppender<T> {
    public ListAppender() {
    }

    public ArrayList<T> append(Collection<? extends T> list, T item) {
        ArrayList<T> result = new ArrayList<>(list);
        result.remove(item);
        return result;
    }
}
