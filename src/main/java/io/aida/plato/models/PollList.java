/*
 * Keeps Poll models sorted by their natural order when built from a collection or a JSON array,
 * and supports lookup and replace-or-insert by poll identity.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PollList extends ComparableArrayList<Poll> {
    public PollList () {
    }

    public PollList(Collection<Poll> collection) {
        super(collection);
        // Sorting right after super(collection) makes the copy ordered even when the source was
        // not.
        Collections.sort(this);
    }

    public PollList(JSONArray post) {
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(post, i);
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new Poll(item));
        }
        Collections.sort(this);
    }

    @Override
    public ComparableArrayList<Poll> copyEmpty() {
        // Returns a sorted copy that holds the same Poll references, built through the collection
        // constructor.
        return new PollList(this);
    }

    public final Poll findByItemId(String itemId) {
        for(Poll poll : this) {
            // Compares identities with null-safe equality, so a null itemId matches a poll whose
            // identity is null.
            if(kotlin.jvm.internal.Intrinsics.areEqual(poll.getIdentity(), itemId))
                return poll;
        }

        return null;
    }

    /** Replaces the poll with the same identity and returns its index, or inserts it first and returns -1. */
    public final int upsert(Poll poll) {
        Iterator<Poll> iterator = iterator();
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                i = -1;
                break;
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(iterator.next().getIdentity(), poll.getIdentity())) {
                break;
            }
            i++;
        }
        // A match is overwritten in place and keeps its index. With no match, the poll goes to
        // index 0 without re-sorting, and i stays -1.
        if (i != -1) {
            set(i, poll);
            return i;
        }
        add(0, poll);
        return i;
    }
}
