/*
 * Item feature for session notes, backed by a SessionNoteRepository keyed by user and endpoint,
 * with both boolean options of the base set to false.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.SessionNoteRepository;
import io.aida.plato.models.SessionNote;
import io.aida.plato.models.SessionNoteList;
import io.aida.plato.data.loader.BaseItemFeature;

public final class UnkeyedRepository extends BaseItemFeature<SessionNote, SessionNoteList> {
    public UnkeyedRepository(Context context, String endpoint, Level level) {
        super(context, endpoint, level, new SessionNoteRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), endpoint), false, false);
    }

    @Override
    public String buildEndpoint(String itemId) {
        // Every item id maps to the same empty endpoint.
        return "";
    }
}
