package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserIdentityList;
import io.aida.plato.repository.ConnectRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class ConnectSource extends BaseRemoteRepository<UserIdentityList> {

    public ConnectSource(Context context, String featureId, Level level) {
        super(context, featureId, level, new ConnectRepository(context, featureId, level));
    }

    /** Fetches the connect data (the user's identity and connect groups) from the server and stores it. */
    public final void loadConnects(final LoadCallback<UserIdentityList> callback) {
        fetchRemote(callback);
    }

    @Override
    protected String getResourcePath() {
        // This is the bare "connect" path. ConnectUserSearchSource builds deeper paths under the
        // same prefix.
        return "connect";
    }
}
