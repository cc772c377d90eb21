/*
 * Declares an empty final class with no fields or methods.
 */
package io.aida.plato.activities.workforce;

public final class WorkforcePlaceholder {
}
