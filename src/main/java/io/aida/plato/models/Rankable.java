/*
 * Marks a type as comparable and able to report an integer rank.
 */
package io.aida.plato.models;

public interface Rankable<T> extends Comparable<T> {

    int rank();
}
