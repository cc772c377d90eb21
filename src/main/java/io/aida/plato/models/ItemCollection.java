/*
 * Keeps Assessment models sorted by their natural ordering, whether they are built from a JSON
 * array or from another collection, and finds an item by its identity.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class ItemCollection extends ComparableArrayList<Assessment> {

    public ItemCollection() {
    }

    public ItemCollection(JSONArray post) {
        super();

        int len = post.length();

        for (int i = 0; i < len; i ++) {
            // A null result from getObject at any index throws NullPointerException and aborts
            // construction.
            add(new Assessment(Objects.requireNonNull(JsonParser.INSTANCE.getObject(post, i))));
        }

        // Sorting after every element is added makes the list order independent of the array
        // order. Collections.sort is stable, so equal items keep their array order.
        Collections.sort(this);
    }

    @Override
    public ComparableArrayList<Assessment> copyEmpty() {
        return new ItemCollection(this);
    }

    public ItemCollection(Collection<Assessment> collection) {
        super(collection);
        Collections.sort(this);
    }

    /**
     * Scans linearly and returns the first Assessment whose identity equals itemId, or null when
     * none matches.
     */
    public Assessment findByItemId(String itemId) {
        for (Assessment it : this) {
            if (Objects.equals(it.getIdentity(), itemId)) {
                return it;
            }
        }
        return null;
    }
}
