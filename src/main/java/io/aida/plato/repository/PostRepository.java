package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.CommentList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Feature-level cache of the post list under the fixed table "posts".
 */
public final class PostRepository extends FeatureCache<CommentList> {

    public PostRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "posts";
    }


    @Override
    @NotNull
    public CommentList fromJson(@NotNull String json) {
        // The stored value is a JSON array.
        return new CommentList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected CommentList createEmpty() {
        // Gives an empty list rather than null.
        return new CommentList();
    }

}
