/*
 * Predicate that accepts only non-footer sections; its package-private constructor limits creation
 * to this package, as in JobSectionList.getRows.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;

import io.aida.plato.util.functional.Predicate;

public final class SectionFilter extends Predicate<io.aida.plato.models.JobSection> {

    SectionFilter() {
    }

    @Override
    public boolean apply(@NotNull io.aida.plato.models.JobSection input) {
        return !input.isFooter();
    }
}
