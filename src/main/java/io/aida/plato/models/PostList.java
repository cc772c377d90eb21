/*
 * Holds Post models parsed in order from a JSON array or copied from a collection. None of the
 * constructors sorts the list.
 */
package io.aida.plato.models;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import io.aida.plato.components.lists.ComparableArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class PostList extends ComparableArrayList<Post> {
    @Override
    public ComparableArrayList<Post> copyEmpty() {
        PostList newComparableArrayList = new PostList();
        newComparableArrayList.addAll(this);
        return newComparableArrayList;
    }

    public PostList() {

    }

    public PostList(Collection<Post> collection) {
        // Keeps the collection's iteration order.
        super(collection);
    }

    public PostList(JSONArray post) {
        int i = 0;
        int length = post.length();

        // Entries are added in array order. A null object at any index fails checkNotNull and
        // stops parsing.
        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);

            Post comment = new Post(object);
            this.add(comment);
        }
    }
}
