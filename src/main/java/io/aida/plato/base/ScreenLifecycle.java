/*
 * Optional lifecycle hooks for screens; every default does nothing.
 */
package io.aida.plato.base;

public interface ScreenLifecycle {
    default void initViews() {}
    default void initData() {}
    default void refresh() {}
}
