/*
 * Lets FeatureCache store a UserList for a feature and level in the fixed "conversation_users"
 * table. Stored text is parsed as a JSON array, and an empty list is built without JSON.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class ConversationUserRepository extends FeatureCache<UserList> {

    public ConversationUserRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "conversation_users";
    }


    @Override
    @NotNull
    public UserList fromJson(@NotNull String json) {
        // Same parsing as ConnectGroupUserRepository, but rows here are not narrowed by an item
        // id.
        return new UserList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected UserList createEmpty() {
        return new UserList();
    }

}
