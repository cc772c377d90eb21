/*
 * Static loops over lists. Each one treats a null Iterable as having no items and returns either a
 * new ArrayList or a folded value. The per-item work is left to the given Predicate,
 * FieldMapperBase or Reducer.
 */
package io.aida.plato.util.functional;

import java.util.ArrayList;
import java.util.List;

/** Select, map and reduce over lists with Predicate, FieldMapperBase and Reducer. */
public class CollectionFilter {

    /**
     * Protected rather than private so that Functional can extend it.
     */
    protected CollectionFilter() {
    }

    /** The items the predicate accepts, in order; null gives an empty list. */
    public static <T> List<T> select(Iterable<? extends T> items, Predicate<? super T> predicate) {
        List<T> selected = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    public static <T> List<T> filter(Iterable<? extends T> items, Predicate<? super T> predicate) {
        return select(items, predicate);
    }

    /** The first item the predicate accepts, or null. */
    public static <T> T findFirst(Iterable<? extends T> items, Predicate<? super T> predicate) {
        if (items != null) {
            for (T item : items) {
                // Null is also returned when the first accepted item is itself null.
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <I, O> List<O> map(Iterable<? extends I> items, FieldMapperBase<? super I, ? extends O> mapper) {
        List<O> mapped = new ArrayList<>();
        if (items != null) {
            for (I item : items) {
                // One output per input, in input order, so the result has the same size as the
                // input; mapper results may be null.
                mapped.add(mapper.map(item));
            }
        }
        return mapped;
    }

    public static <I, O> List<O> mapAll(Iterable<? extends I> items, FieldMapperBase<? super I, ? extends O> mapper) {
        return map(items, mapper);
    }

    public static <T, R> R reduce(Iterable<? extends T> items, Reducer<? super T, R> reducer, R initial) {
        R result = initial;
        if (items != null) {
            for (T item : items) {
                // The item is passed first and the running result second. Summing [1, 2, 3] from 0
                // gives 1, then 3, then 6. With no items, initial comes back unchanged.
                result = reducer.reduce(item, result);
            }
        }
        return result;
    }
}
