/*
 * Keeps one user's contacts for a feature as UserNote values in a table derived by the level from
 * "user_my_contacts". Each value is parsed from a JSON object.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserNote;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MyContactRepository extends UserFeatureCache<UserNote> {

    /**
     * The user id may be null; it is handed to UserFeatureCache unchanged, together with the level
     * and feature id.
     */
    public MyContactRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_my_contacts");
    }


    @Override
    @NotNull
    public UserNote fromJson(@NotNull String json) {
        return new UserNote(JsonParser.INSTANCE.parseObject(json));
    }

}
