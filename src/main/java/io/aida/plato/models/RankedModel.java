package io.aida.plato.models;

/**
 * Gives JSON models a natural ordering by ascending rank.
 */
public abstract class RankedModel<T extends Rankable<T>> extends JsonModel implements Rankable<T> {
    public RankedModel(String json) {
        super(json);
    }

    @Override
    public int compareTo(T o) {
        // For rank 2 against rank 5 this gives -3, so the first sorts earlier.
        return rank() - o.rank();
    }
}
