/*
 * Remote repository of jobs, typed to DatedItemList and backed by a JobGateway; beyond what the
 * base class loads, it fetches jobs for a before/after window by sending a request as the current
 * user and decoding the string reply with the base repository handle's fromJson.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.DatedItemList;
import io.aida.plato.models.User;
import io.aida.plato.repository.JobGateway;
import io.aida.plato.api.cache.ApiClient;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class CustomerJobRepository extends BaseRemoteRepository<DatedItemList> {
    public CustomerJobRepository(Context context, String featureId, Level level) {
        super(context, featureId, level, new JobGateway(context, featureId, level));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    /**
     * Static accessor that the anonymous callback in fetchJobsInRange uses to reach the repository
     * handle for decoding.
     */
    public static final ApiClient<DatedItemList> cacheOf(CustomerJobRepository repository) {
        return repository.getRepositoryHandle();
    }

    public final void fetchJobsInRange(String before, String after, final LoadCallback<DatedItemList> callback) {
        Intrinsics.checkNotNullParameter(before, "before");
        Intrinsics.checkNotNullParameter(after, "after");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User currentUser = this.getContextProvider().getCurrentUser();
        // With no signed-in user no request is made, and the callback fails at once with a null
        // argument.
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // The query URL comes from the base class's buildQuery, given the two bounds in this
            // order.
            String url = this.buildQuery(before, after);
            ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), currentUser).head(url).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkNotNullParameter(message, "message");
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    callback.onSuccess(CustomerJobRepository.cacheOf(CustomerJobRepository.this).fromJson(result));
                }
            });
        }
    }

    @Override
    protected String getResourcePath() {
        return "jobs";
    }
}
