/*
 * Immutable event that carries the sponsor categories chosen in the filter when Apply posts it on
 * the default EventBus.
 */
package io.aida.plato.activities.sponsors;

import io.aida.plato.models.SponsorGroupList;

public final class CategoriesSelectedEvent {

    private final SponsorGroupList categories;

    public CategoriesSelectedEvent(SponsorGroupList categories) {
        this.categories = categories;
    }

    public final SponsorGroupList getCategories() {
        return categories;
    }
}
