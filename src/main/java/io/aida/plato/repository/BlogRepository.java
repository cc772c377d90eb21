/*
 * Caches blog lists for a feature and level by giving FeatureCache three things: the fixed table
 * "blogs", a way to turn stored JSON into a BlogList, and an empty BlogList.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.BlogList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class BlogRepository extends FeatureCache<BlogList> {

    public BlogRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "blogs";
    }


    @Override
    @NotNull
    public BlogList fromJson(@NotNull String json) {
        // Expects the stored text to be a JSON array, which JsonParser parses before BlogList
        // wraps it.
        return new BlogList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected BlogList createEmpty() {
        return new BlogList();
    }

}
