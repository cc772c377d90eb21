package io.aida.plato.models;

import java.util.ArrayList;

/**
 * Base of the category lists that events are filtered by.
 */
public class CalendarCategoryList<T extends CalendarCategory> extends ArrayList<T> {
    public CalendarCategoryList() {
    }

    /**
     * Whether the given category is in this list (by equals), whatever the element type.
     */
    public boolean contains(CalendarCategory category) {
        return super.contains(category);
    }
}
