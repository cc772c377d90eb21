/*
 * Loads the events list through the base remote repository with an EventCache, and separately
 * fetches the RSVPs for one event. loadRsvps builds the events/<id>/rsvps URL and sends it through
 * ApiRequestBuilder with the current user. It turns the JSON array response into a UserList by
 * reading each element's user object. Failures reach the callback as null.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.cache.EventCache;
import io.aida.plato.models.EventList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events list, loaded as a EventList from the "events" resource.
 */
public final class EventAttendeeRepository extends BaseRemoteRepository<EventList> {
    public EventAttendeeRepository(Context context, String endPoint, Level level) {
        super(context, endPoint, level, new EventCache(context, endPoint, level));
    }

    @Override
    protected String getResourcePath() {
        return "events";
    }

    /**
     * Gives the base class an empty version string in place of the inherited one.
     */
    @Override
    protected String getVersion() {
        return "";
    }

    public final void loadRsvps(String eventIdentity, final LoadCallback<UserList> callback) {
        User user = getContextProvider().getCurrentUser();
        Level level = getLevel();
        String endpoint = getEndpoint();
        Object[] objArr = new Object[]{eventIdentity};
        String format = String.format("events/%s/rsvps", Arrays.copyOf(objArr, objArr.length));
        // Errors are reported only as onFailure(null), so the caller never sees the status code or
        // message.
        ResultCallback resultCallback = new ResultCallback(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResponse(String result) {
                JSONArray rawList = JsonParser.INSTANCE
                        .parseArray(result);
                UserList localList = new UserList();
                int size = rawList.length();
                for (int i = 0; i < size; i++) {
                    JsonParser jsonParser = JsonParser.INSTANCE;
                    JSONObject objectAt = jsonParser.getObjectAt(rawList, i);
                    // A missing "user" key yields an empty JSONObject rather than skipping the
                    // entry, so [{"user":{...}}, {}] gives two users, the second built from empty
                    // data.
                    JSONObject objectOrDefault = jsonParser.getObjectOrDefault(objectAt, "user", new JSONObject());
                    localList.add(new User(objectOrDefault));
                }
                callback.onSuccess(localList);
            }
        };
        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).head(level.buildFeatureJsonUrl(endpoint, format)).asString().withResponse().setCallback(resultCallback);
    }
}
