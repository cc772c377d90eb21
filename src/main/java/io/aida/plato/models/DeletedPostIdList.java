/*
 * Stores post ids as strings read from a JSON array and turns them back into one with toJsonArray,
 * keeping list order both ways. The typed helpers call ArrayList directly, and the final Object
 * overrides check for String before routing to them. size goes through count, which calls
 * super.size, so those two must not be made to call each other.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;

/**
 * String list whose lookups ignore non-String arguments, null included: contains gives false, and
 * the indexes give -1.
 */
public final class DeletedPostIdList extends ArrayList<String> {
    public DeletedPostIdList() {
    }

    /**
     * Takes a String, so a null id is searched for normally here, unlike in contains(Object),
     * where null gives false.
     */
    public final boolean containsElement(String postId) {
        return super.contains(postId);
    }
    public final int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof String ? containsElement((String) obj) : false;
    }

    public final int indexOfElement(String postId) {
        return super.indexOf(postId);
    }

    public final int lastIndexOfElement(String postId) {
        return super.lastIndexOf(postId);
    }

    public final boolean removeElement(String postId) {
        // Removes only the first equal id; a duplicate later in the list stays.
        return super.remove(postId);
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof String ? indexOfElement((String) obj) : -1;
    }

    /**
     * Builds a JSON array of the current strings in list order.
     */
    public final JSONArray toJsonArray() {
        return new JSONArray(this);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof String ? lastIndexOfElement((String) obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof String ? removeElement((String) obj) : false;
    }

    /**
     * count() calls super.size(), which keeps this override from recursing.
     */
    @Override
    public final int size() {
        return count();
    }

    public DeletedPostIdList(JSONArray post) {
        // The length is read once before the loop, and entries are added in array order with
        // duplicates kept.
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            String item = jsonParser.getString(post, i);
            // A null from getString throws, so one unreadable entry fails the whole list instead
            // of being skipped.
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(item);
        }
    }
}
