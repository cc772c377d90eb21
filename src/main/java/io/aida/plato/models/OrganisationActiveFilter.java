package io.aida.plato.models;

import io.aida.plato.util.functional.Predicate;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps organisations whose isDemo() is false (the user's own apps); filterActive uses it.
 */
public final class OrganisationActiveFilter extends Predicate<PlatoApp> {

    OrganisationActiveFilter() {
    }

    @Override
    public boolean matches(PlatoApp organisation) {
        Intrinsics.checkNotNullParameter(organisation, "input");
        return !organisation.isDemo();
    }
}
