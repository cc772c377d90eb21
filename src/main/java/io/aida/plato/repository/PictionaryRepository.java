/*
 * Caches game rooms per feature and level under the fixed table "pictionaries". FeatureCache gets
 * a parser from a JSON array to GameRoomList and an empty list built without JSON.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.GameRoomList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class PictionaryRepository extends FeatureCache<GameRoomList> {

    public PictionaryRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "pictionaries";
    }


    @Override
    @NotNull
    public GameRoomList fromJson(@NotNull String json) {
        // The whole stored value is one array, wrapped as a single GameRoomList.
        return new GameRoomList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected GameRoomList createEmpty() {
        return new GameRoomList();
    }

}
