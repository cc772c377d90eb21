package io.aida.plato.models;

import java.util.ArrayList;

/**
 * Base of the category lists that events are filtered by.
 */
public class CategoryList6<T extends Category4> extends ArrayList<T> {
    public CategoryList6() {
    }

    /**
     * Whether the given category is in this list (by equals), whatever the element type.
     */
    public boolean contains(Category4 category) {
        return super.contains(category);
    }
}
