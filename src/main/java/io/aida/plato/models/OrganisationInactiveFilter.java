package io.aida.plato.models;

import io.aida.plato.util.functional.Predicate;
import kotlin.jvm.internal.Intrinsics;

/**
 * Complement of OrganisationActiveFilter: keeps organisations whose isDemo() is true (demo apps).
 */
public final class OrganisationInactiveFilter extends Predicate<PlatoApp> {

    OrganisationInactiveFilter() {
    }

    @Override
    public boolean matches(PlatoApp organisation) {
        Intrinsics.checkNotNullParameter(organisation, "input");
        return organisation.isDemo();
    }
}
