/*
 * Loads a worker's job incentives for one period: it asks a UserApi for the current user, requests
 * the feature's worker_job_incentives entry for that worker with the period as a query parameter,
 * and joins the reply's field list with the worker's values into one IncentiveList.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.IncentiveList;
import io.aida.plato.models.JobIncentiveList;
import io.aida.plato.models.User;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JobIncentiveSubmitter {
    private final Context context;
    private final String featureId;
    private final Level level;
    /**
     * Created in the constructor from the same context and level; it supplies the user both for
     * the sign-in check and for the request.
     */
    private UserApi store;

    public final void submitJobIncentive(String period, User worker, final LoadCallback<IncentiveList> callback) {
        Intrinsics.checkNotNullParameter(period, "period");
        Intrinsics.checkNotNullParameter(worker, "worker");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // No current user means no request is made; the callback fails with null.
        if (this.store.getCurrentUser() == null) {
            callback.onFailure(null);
        } else {
            // For a worker whose id is 42, the path passed on is "worker_job_incentives/42", which
            // the level resolves under this feature.
            String url = this.level.buildFeatureJsonUrl(this.featureId, "worker_job_incentives/" + worker.getId());
            ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, this.store.getCurrentUser()).head(url).addQuery("period", period).asString()
                    .withResponse().setCallback(new ResultCallback(this.level) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkNotNullParameter(message, "message");
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    JSONObject jsonObject = JsonParser.INSTANCE.parseObject(result);
                    // The reply object holds two arrays: job_incentive_fields becomes the
                    // IncentiveList, and worker_job_incentives is attached to it as a
                    // JobIncentiveList of values.
                    IncentiveList incentives = new IncentiveList(JsonParser.INSTANCE.getArray(jsonObject, "job_incentive_fields")).withIncentiveValues(new JobIncentiveList(JsonParser.INSTANCE.getArray(jsonObject, "worker_job_incentives")));
                    callback.onSuccess(incentives);
                }
            });
        }
    }

    public JobIncentiveSubmitter(Context context, String featureId, Level level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.store = new UserApi(context, level);
    }
}
