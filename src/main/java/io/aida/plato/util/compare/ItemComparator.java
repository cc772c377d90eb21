package io.aida.plato.util.compare;

/**
 * Tells whether two items are the same item (for example the same id), so a list can replace an
 * item with its new version. Implementations override any one of the three names.
 */
public interface ItemComparator<T> {

    default boolean isSame(T first, T second) {
        return areItemsEqual(first, second);
    }

    default boolean areItemsEqual(T first, T second) {
        return areItemsTheSame(first, second);
    }

    default boolean areItemsTheSame(T first, T second) {
        return isSame(first, second);
    }
}
