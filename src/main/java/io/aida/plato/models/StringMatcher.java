/*
 * Declares one test of whether an implementer matches a filter string.
 */
package io.aida.plato.models;

public interface StringMatcher {
    boolean matches(String filter);
}
