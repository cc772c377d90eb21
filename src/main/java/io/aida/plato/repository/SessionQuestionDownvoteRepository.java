/*
 * Keeps a user's session question downvotes for a feature as ItemRecord values. The table is
 * derived by the level from "user_session_question_downvotes", and each stored JSON object is
 * parsed into a record.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SessionQuestionDownvoteRepository extends UserFeatureCache<ItemRecord> {

    public SessionQuestionDownvoteRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_session_question_downvotes");
    }

    @Override
    @NotNull
    public ItemRecord fromJson(@NotNull String json) {
        // Same record type and parsing as CommentDownvoteRepository; only the table differs.
        return new ItemRecord(JsonParser.INSTANCE.parseObject(json));
    }

}
