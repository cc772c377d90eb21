/*
 * Keeps one user's puzzle state per feature through UserFeatureCache. The table is derived by the
 * level from "user_puzzle_results", and each stored value is parsed from a JSON object into a
 * PuzzleState.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PuzzleState;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PuzzleResultRepository extends UserFeatureCache<PuzzleState> {

    public PuzzleResultRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        // Passed through the level rather than used as is, unlike the feature-wide list caches.
        return getLevel().tableName("user_puzzle_results");
    }


    @Override
    @NotNull
    public PuzzleState fromJson(@NotNull String json) {
        return new PuzzleState(JsonParser.INSTANCE.parseObject(json));
    }

}
