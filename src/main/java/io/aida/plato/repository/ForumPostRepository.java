/*
 * Fills in the three hooks of ItemCache for the posts of one item: an empty PostList as the
 * default value, a parser that reads the payload as a JSON array, and the fixed endpoint name. The
 * cache is built from context, feature id, level and item id.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList;
import io.aida.plato.api.cache.ItemCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class ForumPostRepository extends ItemCache<PostList> {
    @Override
    protected PostList createEmpty() {
        return new PostList();
    }

    @Override
    public PostList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new PostList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "forum_posts";
    }

    public ForumPostRepository(Context context, String featureId, Level level, String itemId) {
        // Java runs the super call first, so ItemCache receives the arguments before the null
        // checks below can reject them.
        super(context, featureId,  level, itemId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(itemId, "itemId");
    }
}
