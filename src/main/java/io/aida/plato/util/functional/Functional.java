package io.aida.plato.util.functional;

/** CollectionFilter under the name some models use. */
public final class Functional extends CollectionFilter {

    private Functional() {
    }
}
