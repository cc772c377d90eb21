/*
 * Supplies UserFeatureCache with a table name derived by the level and a parser for JSON objects,
 * so comment upvotes can be cached. The user id may be null and is passed on unchecked.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ItemReference;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-user cache of comment upvotes stored as ItemReference values.
 */
public final class CommentUpvoteRepository extends UserFeatureCache<ItemReference> {

    public CommentUpvoteRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_comment_upvotes");
    }


    @Override
    @NotNull
    public ItemReference fromJson(@NotNull String json) {
        // Each stored value is a single JSON object, not an array, giving one ItemReference per
        // entry.
        return new ItemReference(JsonParser.INSTANCE.parseObject(json));
    }

}
