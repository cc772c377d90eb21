/*
 * Stores one user's notes on a feature's events: FeatureItemRepository, built from the context,
 * level, user id and feature id, does the storing, and this class supplies the level's notes
 * table, an empty SessionNoteList and the parsing of stored array text into that list.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.models.SessionNote;
import io.aida.plato.models.SessionNoteList;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-user notes on the events of one feature, scoped by feature id.
 */
public final class ItemRepository extends FeatureItemRepository<SessionNote, SessionNoteList> {

    /**
     * A null userId is accepted and passed to the base class unchanged.
     */
    public ItemRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_event_notes");
    }

    @Override
    @NotNull
    protected SessionNoteList emptyList() {
        // A new list is built on each call, so callers never share one instance.
        return new SessionNoteList();
    }

    @Override
    @NotNull
    public SessionNoteList fromJson(@NotNull String json) {
        // The stored value is a JSON array.
        return new SessionNoteList(JsonParser.INSTANCE.parseArray(json));
    }
}
