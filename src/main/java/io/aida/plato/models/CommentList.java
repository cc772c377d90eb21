/*
 * Holds Comment models in the natural order of Comment, sorting once after being filled from a
 * collection or a JSON array. The no-argument constructor leaves an empty list unsorted.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class CommentList extends ComparableArrayList<Comment> {

    public CommentList() {

    }

    @Override
    public ComparableArrayList<Comment> copyEmpty() {
        return new CommentList(this);
    }

    public CommentList(Collection<Comment> collection) {
        super(collection);
        Collections.sort(this);
    }

    public CommentList(JSONArray post) {
        super();
        int length = post.length();
        for (int i=0;i<length;i++) {
            JSONObject jsonStory = JsonParser.INSTANCE.getObjectAt(post, i);
            Objects.requireNonNull(jsonStory);
            add(new Comment(jsonStory));
        }
        // Sorting after the loop, rather than on each add, orders the parsed array once. A null
        // array entry fails requireNonNull before this point.
        Collections.sort(this);
    }
}
