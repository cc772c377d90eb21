/*
 * Gives FeatureCache what it needs to store a UserIdentityList: a fixed table, a parser from a
 * JSON array and an empty list. The feature id and level are passed straight to the base
 * constructor.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserIdentityList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Feature-level cache of UserIdentityList under the fixed table "connects".
 */
public final class ConnectRepository extends FeatureCache<UserIdentityList> {

    public ConnectRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "connects";
    }


    @Override
    @NotNull
    public UserIdentityList fromJson(@NotNull String json) {
        // The stored text is read as a JSON array, not an object.
        return new UserIdentityList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected UserIdentityList createEmpty() {
        return new UserIdentityList();
    }

}
