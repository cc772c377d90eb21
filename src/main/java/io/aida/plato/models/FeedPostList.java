package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed posts in JSON array order, with no sort applied.
 */
public final class FeedPostList extends ComparableArrayList<FeedPost> {
    public FeedPostList() {
    }

    public FeedPostList(JSONArray post) {
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(post, i);
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new FeedPost(item));
        }
    }

    /**
     * Returns a new FeedPostList with all current posts; the post objects are shared.
     */
    @Override
    public ComparableArrayList<FeedPost> copyEmpty() {
        FeedPostList feed = new FeedPostList();
        feed.addAll(this);
        return feed;
    }
}
