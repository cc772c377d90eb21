/*
 * Feature repository for PuzzleState results, backed by a PuzzleResultRepository scoped to the
 * level, the current user's id and the feature id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.PuzzleState;
import io.aida.plato.repository.PuzzleResultRepository;
import io.aida.plato.data.loader.FeatureRepository;

import org.jetbrains.annotations.NotNull;

public final class PuzzleResultFeature extends FeatureRepository<PuzzleState> {

    public PuzzleResultFeature(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level, new PuzzleResultRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    public String resultsUrl(@NotNull String itemId) {
        // For item "p1" this asks the Level for the feature URL of "/puzzles/p1/puzzle_results",
        // passing the leading slash as written.
        return getLevel().buildFeatureJsonUrl(getFeatureId(), String.format("/puzzles/%s/puzzle_results", itemId));
    }
}
