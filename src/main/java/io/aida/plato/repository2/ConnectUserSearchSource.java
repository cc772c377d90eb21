/*
 * Loads and searches the users of one connect group inside one connect, reading results through a
 * ConnectGroupUserRepository built for that group. The resource path fixes the connect and group
 * ids, and buildQuery and search both turn it into a full URL through the level and endpoint.
 * search sends its own request with the term as the "search" query parameter and parses the reply
 * with the repository handle before passing it to the caller's LoadCallback.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.ConnectGroupUserRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

public final class ConnectUserSearchSource extends BaseRemoteRepository<UserList> {

    private final String connectId;
    private final String connectGroupId;

    @SuppressWarnings("WeakerAccess")
    public ConnectUserSearchSource(Context context, Level level, String featureId, String connectId, String connectGroupId) {
        super(context, featureId, level, new ConnectGroupUserRepository(context, featureId, connectGroupId, level));
        this.connectId = connectId;
        this.connectGroupId = connectGroupId;
    }

    /**
     * The relative resource path.
     *
     * @return the resource path.
     */
    @Override
    protected String getResourcePath() {
        // The before and after parameters are always sent empty, so this path does not page the
        // list by them.
        return "connect/" + connectId + "/connect_groups/" + connectGroupId + "/users?before=&after=";
    }

    @Override
    protected String buildQuery(String before, String after) {
        // The before and after arguments are ignored, so every call returns the same URL.
        return getLevel().buildUrl(getEndpoint(), getResourcePath());
    }

    public final void search(String search, LoadCallback<UserList> callback) {
        User user = getContextProvider().getCurrentUser();
        String queryUrl = getLevel().buildUrl(getEndpoint(), getResourcePath());
        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
                .head(queryUrl)
                .addQuery("search", search)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(getLevel()) {
                    @Override
                    protected void onFailure(int code, String message) {
                        // The status code and message are dropped and the caller gets null errors,
                        // which LoadCallback allows.
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        callback.onSuccess(ConnectUserSearchSource.this.getRepositoryHandle().parseJson(result));
                    }
                });
    }
}
