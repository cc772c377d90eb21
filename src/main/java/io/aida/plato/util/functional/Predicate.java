package io.aida.plato.util.functional;

/**
 * A test on one item. Subclasses override any one of test, matches, accept or apply (the names
 * the code uses); the others lead to it.
 */
public abstract class Predicate<T> {

    public boolean test(T input) {
        return matches(input);
    }

    public boolean matches(T input) {
        return accept(input);
    }

    public boolean accept(T input) {
        return apply(input);
    }

    public boolean apply(T input) {
        return test(input);
    }
}
