/*
 * Caches posts for a feature and level: FeatureCache gets the fixed table "posts", a way to read a
 * JSON array as a PostList and an empty PostList.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class PostRepository extends FeatureCache<PostList> {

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
    public PostList fromJson(@NotNull String json) {
        return new PostList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected PostList createEmpty() {
        // The empty list needs no JSON, unlike fromJson.
        return new PostList();
    }

}
