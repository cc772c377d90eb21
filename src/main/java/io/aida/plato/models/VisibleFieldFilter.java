package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.util.functional.Predicate;

/**
 * Accepts a ProfileField exactly when its isVisible() returns true.
 */
public final class VisibleFieldFilter extends Predicate<io.aida.plato.models.ProfileField> {

    VisibleFieldFilter() {
    }

    @Override
    public boolean apply(@NotNull io.aida.plato.models.ProfileField input) {
        return input.isVisible();
    }
}
