/*
 * Remote repository for the "puzzles" resource of a feature, with a PuzzleCache as its cache.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PuzzleList;
import io.aida.plato.repository.PuzzleCache;
import io.aida.plato.data.loader.BaseRemoteRepository;

import org.jetbrains.annotations.NotNull;

public final class PuzzleFeature extends BaseRemoteRepository<PuzzleList> {

    public PuzzleFeature(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level, new PuzzleCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "puzzles";
    }
}
