package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

/**
 * Sorted by Exhibitor's natural order when built. Later adds are not re-sorted.
 */
public final class ExhibitorList extends ComparableArrayList<Exhibitor> {

    public ExhibitorList() {
    }

    /**
     * Builds a new list from this list's elements, sorted.
     */
    @Override
    public ComparableArrayList<Exhibitor> copyEmpty() {
        return new ExhibitorList(this);
    }

    /**
     * Matches on getIdentity. Returns null when none matches.
     */
    public final Exhibitor findByItemId(String itemId) {

        for (Exhibitor exhibitor : this) {
            if (Objects.equals(exhibitor.getIdentity(), itemId)) {
                return exhibitor;
            }
        }
        return null;
    }

    /**
     * Matches on getId. Returns null when none matches.
     */
    public final Exhibitor findById(String id) {
        for (Exhibitor exhibitor : this) {
            if (Objects.equals(exhibitor.getId(), id)) {
                return exhibitor;
            }
        }
        return null;
    }

    public ExhibitorList(Collection<Exhibitor> collection) {
        super(collection);
        Collections.sort(this);
    }

    public ExhibitorList(JSONArray post) {
        for (int i = 0; i < post.length(); i++) {
            Exhibitor exhibitor = new Exhibitor(Objects.requireNonNull(JsonParser.getObjectAt(post, i)));
            add(exhibitor);
        }
        // Sorts once, after all entries are parsed.
        Collections.sort(this);
    }
}
