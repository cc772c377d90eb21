/*
 * Reads and writes job targets for workers under one feature through ApiRequestBuilder, reporting
 * results to a LoadCallback. Each method first asks UserApi for the current user and fails at once
 * with onFailure(null) when there is none. It then builds a URL under "worker_job_targets" with
 * the Level and the feature id. getTargets and getSubordinates send the period as a query
 * parameter and parse the reply into a PeriodRecord or a UserList. createJobTargets posts a JSON
 * body and reports success without a result value.
 */
package io.aida.plato.repository2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.aida.plato.Level;
import io.aida.plato.models.PeriodRecord;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class JobTargetFeature {

    private final Context context;
    private final String featureId;
    private final Level level;
    /**
     * Assigned once in the constructor and read again for each request.
     */
    private UserApi userApi;

    public JobTargetFeature(@NotNull Context context, @NotNull String featureId, @NotNull Level level)  {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        userApi = new UserApi(context, level);
    }

    /**
     * A 404 answer counts as success with a null PeriodRecord, so callers must handle a null
     * result.
     */
    public final void getTargets(String period, User worker, @NonNull final LoadCallback<PeriodRecord> callback) {
        final User currentUser = userApi.getCurrentUser();

        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }
        // For a worker with id "w1", the feature path is "worker_job_targets/w1".
        final String url = level.buildFeatureJsonUrl(featureId, "worker_job_targets/"+worker.getId());
        ApiRequestBuilder.create(context.getApplicationContext(), level, userApi.getCurrentUser())
                .head(url)
                .addQuery("period", period)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(level) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        // Only 404 is turned into onSuccess(null). Every other failure code
                        // reaches onFailure(null).
                        if(code == 404) {
                            callback.onSuccess(null);
                        }else {
                            callback.onFailure(null);
                        }
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        JSONObject periodJson = JsonParser.INSTANCE.parseObject(result);
                        callback.onSuccess(new PeriodRecord(periodJson));
                    }
                });
    }

    public final void getSubordinates(String period, User worker, @NonNull final LoadCallback<UserList> callback) {
        final User currentUser = userApi.getCurrentUser();

        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }
        // For a worker with id "w1", the path is "worker_job_targets/w1/subordinates".
        final String url = level.buildFeatureJsonUrl(featureId, "worker_job_targets/"+worker.getId()+"/subordinates");
        ApiRequestBuilder.create(context.getApplicationContext(), level, userApi.getCurrentUser())
                .head(url)
                .addQuery("period", period)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(level) {
                    @Override
                    protected void onFailure(int code, String message) {
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The body is parsed as a JSON array of users.
                        callback.onSuccess(new UserList(JsonParser.INSTANCE.parseArray(result)));
                    }
                });
    }

    /**
     * With targets {"u1":"10"}, period "p" and field "f", the body is
     * {"period":"p","job_target_field_id":"f","targets":[{"user_id":"u1","value":"10"}]}. An empty
     * map sends an empty targets array.
     */
    public final void createJobTargets(String additionalJobFieldId, HashMap<String, String> targetsMap, String period, @NonNull final LoadCallback<Void> callback) {
        final User currentUser = userApi.getCurrentUser();
        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }
        final String url = level.buildFeatureJsonUrl(featureId, "worker_job_targets/create_for_field");
        JsonObject params = new JsonObject();
        params.addProperty("period", period);
        params.addProperty("job_target_field_id", additionalJobFieldId);

        JsonArray targets = new JsonArray();
        // HashMap iteration order is unspecified, so the order of the targets array can differ
        // between calls with the same map.
        for (String userId : targetsMap.keySet()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", userId);
            jsonObject.addProperty("value", targetsMap.get(userId));
            targets.add(jsonObject);
        }

        params.add("targets", targets);

        ApiRequestBuilder.create(context.getApplicationContext(), level, userApi.getCurrentUser())
                .post(url)
                .setJsonObjectBody(params)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(level) {
                    @Override
                    protected void onFailure(int code, String message) {
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The response body is ignored, and success is reported with a null value.
                        callback.onSuccess(null);
                    }
                });
    }
}
