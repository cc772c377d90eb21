package io.aida.plato.util.functional;

/** Folds one item into the running result. Subclasses override reduce or apply. */
public abstract class Reducer<T, R> {

    public R reduce(T input, R reduced) {
        return apply(input, reduced);
    }

    public R apply(T input, R reduced) {
        return reduce(input, reduced);
    }
}
