/*
 * Pairs BaseRemoteRepository with a SpeakersRepository for the "speakers" resource path of
 * UserList data, and overrides its version value.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.SpeakersRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class SpeakersFeature extends BaseRemoteRepository<UserList> {
    public SpeakersFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new SpeakersRepository(context, feature_id, level));
    }

    @Override
    protected String getResourcePath(){
        return "speakers";
    }

    @Override
    protected String getVersion() {
        // Returns an empty version string in place of the base class value wherever the base asks
        // for getVersion.
        return "";
    }
}
