/*
 * Keeps a user's comment downvotes for one feature as single ItemRecord objects. The level derives
 * the table name from "user_comment_downvotes", and each stored value is parsed from a JSON
 * object.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommentDownvoteRepository extends UserFeatureCache<ItemRecord> {

    public CommentDownvoteRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        // The base name goes through the level's tableName rather than being used as is.
        return getLevel().tableName("user_comment_downvotes");
    }

    @Override
    @NotNull
    public ItemRecord fromJson(@NotNull String json) {
        return new ItemRecord(JsonParser.INSTANCE.parseObject(json));
    }

}
