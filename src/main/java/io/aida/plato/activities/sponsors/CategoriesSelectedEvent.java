package io.aida.plato.activities.sponsors;

import io.aida.plato.models.CategoryList;

/**
 * Carries the categories chosen on the sponsor filter screen. The Apply button never builds it
 * with null.
 */
public final class CategoriesSelectedEvent {

    private final CategoryList categories;

    public CategoriesSelectedEvent(CategoryList categories) {
        this.categories = categories;
    }

    public final CategoryList getCategories() {
        return categories;
    }
}
