/*
 * Loads the current user's activity log from the server and hands it to a LoadCallback as a
 * ScheduleItemList. Both public methods look up the current user through a UserApi, build a paged
 * URL with buildActivityLogUrl, add the requested types as a query parameter and send the request
 * through ApiRequestBuilder. A missing user or any failed response reaches the callback as
 * onFailure(null), and a successful body is parsed as a JSON array. The class is also a
 * ComparableArrayList of ScheduleItem, and copyEmpty yields a fresh instance bound to the same
 * context and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import androidx.annotation.NonNull;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.models.User;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public final class ActivityLogFeature extends ComparableArrayList<ScheduleItem> {

    /**
     * Built once in the constructor from the same context and level, and queried on every call, so
     * the current user is looked up at request time.
     */
    private final UserApi userApi;
    private final Context context;
    private final Level level;

    public ActivityLogFeature(@NotNull final Context context, @NotNull final Level level) {
        this.context = context;
        this.level = level;
        userApi = new UserApi(context, level);
    }

    /**
     * The format fills after, before and then the page size. For example, before "b", after "a"
     * and a page size of 20 give "…/activity_log?after=a&before=b&count=20".
     */
    private String buildActivityLogUrl(User user, String before, String after) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(level.buildJsonUrl("users/" + user.getId() + "/activity_log"));
        stringBuilder.append("?after=%s&before=%s&count=%s");
        return String.format(stringBuilder.toString(), after, before, AppConfig.INSTANCE.getPageSize());
    }

    public final void getActivityLog(@NotNull String before, @NotNull String after, @NonNull final LoadCallback<ScheduleItemList> callback, @NotNull List<String> types) {
        final User currentUser = userApi.getCurrentUser();
        // With no current user, no request is sent and the callback fails at once.
        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }
        final String url = buildActivityLogUrl(currentUser, before, after);
        Map<String, List<String>> params = new HashMap<>();
        // The type list is sent under the key "types" here.
        params.put("types", types);

        // Uses the application context rather than the context that was passed in.
        ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .head(url)
                .addQueries(params)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(level) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        // The HTTP code and message are dropped, and the callback only learns that
                        // the request failed.
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The body must be a JSON array, which ScheduleItemList is built from.
                        JSONArray array = JsonParser.INSTANCE.parseArray(result);
                        callback.onSuccess(new ScheduleItemList(array));
                    }
                });
    }

    public final void getRecentActivity(@NonNull final LoadCallback<ScheduleItemList> callback, @NotNull List<String> types) {
        final User currentUser = userApi.getCurrentUser();
        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }
        // Empty strings leave after and before blank, giving "?after=&before=&count=N" for page
        // size N.
        final String url = buildActivityLogUrl(currentUser, "", "");
        Map<String, List<String>> params = new HashMap<>();
        // Unlike getActivityLog, the type list is sent under the key "types[]".
        params.put("types[]", types);

        // Passes the stored context as given rather than its application context.
        ApiRequestBuilder.create(context, level, currentUser)
                .head(url)
                .addQueries(params)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(level) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        JSONArray array = JsonParser.INSTANCE.parseArray(result);
                        callback.onSuccess(new ScheduleItemList(array));
                    }
                });
    }

    @Override
    public ComparableArrayList<ScheduleItem> copyEmpty() {
        return new ActivityLogFeature(context, level);
    }
}
