/*
 * Holds its own context, feature id and level instead of extending a base repository. A UserApi is
 * kept only to supply the current user to each request. The one operation, joinRoom, builds its
 * request with ApiRequestBuilder and answers through the caller's LoadCallback.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.MeetupList;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

public final class RoomSessionRepository {
    private final Context context;
    private final String featureId;
    private final Level level;
    /**
     * Built once per repository from the same context and level; it is read only for
     * getCurrentUser.
     */
    private final UserApi api;

    public RoomSessionRepository(Context context, String featureId, Level level) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.api = new UserApi(context, level);
    }

    /**
     * Sends the session id to the feature's "rooms" URL and parses the response as a JSON array
     * into a MeetupList. Errors reach the caller as null, without code or message.
     */
    public final void joinRoom(String sessionId, final LoadCallback<MeetupList> callback) {
        String url = this.level.buildFeatureJsonUrl(this.featureId, "rooms");
        // The session id goes in as a query parameter, so session "s9" adds session_id=s9 to the
        // rooms URL; the request is built from the application context.
        com.koushikdutta.ion.builder.Builders.Any.B request = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, this.api.getCurrentUser()).head(url)
                .addQuery("session_id", sessionId);
        ResultCallback resultCallback = new ResultCallback(this.level) {
            @Override
            protected void onError(int code, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResponse(String result) {
                callback.onSuccess(new MeetupList(JsonParser.INSTANCE
                        .parseArray(result)));
            }
        };
        request.asString().withResponse().setCallback(resultCallback);
    }
}
