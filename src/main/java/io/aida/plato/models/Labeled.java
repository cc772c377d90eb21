/*
 * Declares one method, getId2, that implementers use to return a string.
 */
package io.aida.plato.models;

public interface Labeled {
    String getId2();
}
