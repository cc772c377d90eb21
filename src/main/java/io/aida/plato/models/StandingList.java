/*
 * List of standings built from a JSON array and sorted once at construction by the standings'
 * natural order. Typed overloads back the final Object overrides, which answer false or -1 for any
 * non-Standing argument. size goes through count to the inherited size.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class StandingList extends ArrayList<Standing> {
    public StandingList(JSONArray post) {
        for (int i = 0; i < post.length(); i++) {
            // Each array entry must be an object; a null from the parser throws and aborts the
            // whole list.
            Standing standing = new Standing(Objects.requireNonNull(JsonParser.getObjectAt(post, i)));
            add(standing);
        }
        // Sorts only once, here; standings added later keep their insertion position.
        Collections.sort(this);
    }

    public boolean contains(Standing element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        // A non-Standing argument, null included, gives false without searching.
        if (element instanceof Standing) {
            return contains((Standing) element);
        }
        return false;
    }

    public int indexOf(Standing element) {
        return super.indexOf(element);
    }

    public int lastIndexOf(Standing element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        // Returns -1 for any non-Standing argument without scanning.
        if (element instanceof Standing) {
            return indexOf((Standing) element);
        }
        return -1;
    }

    public boolean remove(Standing element) {
        return super.remove(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        // Returns -1 for any non-Standing argument without scanning.
        if (element instanceof Standing) {
            return lastIndexOf((Standing) element);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object element) {
        // Non-Standing arguments give false and leave the list unchanged.
        if (element instanceof Standing) {
            return remove((Standing) element);
        } else return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
