/*
 * Binds the generic item feature loader to SessionNote items, backed by an ItemRepository scoped
 * to the level, the current user's id and the feature id, and its endpoint builder returns an
 * empty string for every item id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.SessionNote;
import io.aida.plato.models.SessionNoteList;
import io.aida.plato.repository.ItemRepository;
import io.aida.plato.data.loader.BaseItemFeature;

import org.jetbrains.annotations.NotNull;

public final class ItemFeature extends BaseItemFeature<SessionNote, SessionNoteList> {

    public ItemFeature(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level, new ItemRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId), false, false);
    }

    @Override
    public String buildEndpoint(String itemId) {
        return "";
    }

}
