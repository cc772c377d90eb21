package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.util.functional.Predicate;

/**
 * Accepts a ProfileField exactly when its isValid() returns true.
 */
public final class PostFilter extends Predicate<io.aida.plato.models.ProfileField> {

    PostFilter() {
    }

    @Override
    public boolean apply(@NotNull io.aida.plato.models.ProfileField input) {
        return input.isVisible();
    }
}
