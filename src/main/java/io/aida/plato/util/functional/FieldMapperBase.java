package io.aida.plato.util.functional;

/** Turns one item into another. Subclasses override map or mapField. */
public abstract class FieldMapperBase<I, O> {

    public O map(I input) {
        return mapField(input);
    }

    public O mapField(I input) {
        return map(input);
    }
}
