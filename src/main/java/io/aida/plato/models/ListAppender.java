package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds a new list from an existing one plus one more item; the source list is left unchanged.
 */
public final class ListAppender<T> {
    public ListAppender() {
    }

    public ArrayList<T> append(Collection<? extends T> list, T item) {
        ArrayList<T> result = new ArrayList<>(list);
        result.add(item);
        return result;
    }
}
