/*
 * Completes FeatureItemRepository for session notes. The level derives the table from
 * "user_session_notes", stored text is read as a JSON array into a SessionNoteList, and emptyList
 * returns a list with no notes.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SessionNote;
import io.aida.plato.models.SessionNoteList;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-user item repository of SessionNote entries grouped in a SessionNoteList, scoped by feature id.
 */
public final class SessionNoteRepository extends FeatureItemRepository<SessionNote, SessionNoteList> {

    /**
     * The user id may be null and is passed on unchanged.
     */
    public SessionNoteRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_session_notes");
    }

    @Override
    @NotNull
    protected SessionNoteList emptyList() {
        // Uses the no-argument constructor, whereas OfflineContactRepository builds its empty list
        // from an empty JSONArray.
        return new SessionNoteList();
    }


    @Override
    @NotNull
    public SessionNoteList fromJson(@NotNull String json) {
        return new SessionNoteList(JsonParser.INSTANCE.parseArray(json));
    }

}
