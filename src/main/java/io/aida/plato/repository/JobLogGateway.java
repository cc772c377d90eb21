/*
 * Stores one user's job logs for a feature: FeatureItemRepository, built from the context, level,
 * user id and feature id, does the storing, and this class supplies the level's job log table, an
 * empty NoteList and the parsing of stored array text into it.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-user job logs of one feature, scoped by feature id.
 */
public final class JobLogGateway extends FeatureItemRepository<Note, NoteList> {

    /**
     * A null userId is accepted and passed to the base class unchanged.
     */
    public JobLogGateway(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_job_logs");
    }

    @Override
    @NotNull
    protected NoteList emptyList() {
        return new NoteList();
    }

    @Override
    @NotNull
    public NoteList fromJson(@NotNull String json) {
        // The stored value is a JSON array.
        return new NoteList(JsonParser.INSTANCE.parseArray(json));
    }
}
