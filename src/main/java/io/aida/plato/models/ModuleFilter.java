package io.aida.plato.models;

import io.aida.plato.util.functional.Predicate;

// Keeps groups that are not single-choice and contain at least one field.
public final class ModuleFilter extends Predicate<UserFieldGroup> {
    /**
     * Package-private, so only code in this package, such as PlatoApp, creates it.
     */
    ModuleFilter() {
    }

    @Override
    public boolean test(UserFieldGroup input) {
        return input.isSingleChoice() == false && input.getAdditionalFields().size() > 0;
    }
}
