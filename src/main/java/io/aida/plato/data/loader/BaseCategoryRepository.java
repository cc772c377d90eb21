package io.aida.plato.data.loader;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.api.cache.ApiClient;
import io.aida.plato.models.User;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

/**
 * Pages of one resource of a feature (getEndpoint or endpoint names it, e.g. "jobs"), read from
 * the feature's published list and kept in a local cache. Subclasses may change the page URL
 * (buildQuery or buildUrl).
 */
public abstract class BaseCategoryRepository<T> implements CategoryRepository<T> {

    private final Context context;
    private final String featureId;
    private final Level level;
    private final ApiClient<T> cache;
    private final UserApi userApi;

    public BaseCategoryRepository(Context context, String featureId, Level level, ApiClient<T> cache) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.cache = cache;
        this.userApi = new UserApi(context, level);
    }

    protected Context getContext() {
        return context;
    }

    protected String getFeatureId() {
        return featureId;
    }

    protected Level getLevel() {
        return level;
    }

    protected ApiClient<T> getCache() {
        return cache;
    }

    /** The resource of the pages. */
    protected String getEndpoint() {
        return endpoint();
    }

    protected String endpoint() {
        return getEndpoint();
    }

    protected String buildQuery(String before, String after) {
        return buildUrl(before, after);
    }

    /** The feature's published page of the resource. */
    protected String buildUrl(String before, String after) {
        return level.publishedUrl(featureId, getEndpoint(), before, after, String.valueOf(AppConfig.getPageSize()));
    }

    /** One page from the server (not stored). */
    public void fetchPage(String before, String after, final LoadCallback<T> callback) {
        User user = userApi.getCurrentUser();
        ApiRequestBuilder.create(context.getApplicationContext(), level, user).get(buildQuery(before, after))
                .asString().withResponse().setCallback(new ResultCallback(level) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onResult(String result) {
                        callback.onSuccess(cache.fromJson(result));
                    }
                });
    }

    public void loadPage(String before, String after, LoadCallback<T> callback) {
        fetchPage(before, after, callback);
    }

    /** The first page from the server, stored in the cache. */
    public void fetchRemote(final LoadCallback<T> callback) {
        User user = userApi.getCurrentUser();
        ApiRequestBuilder.create(context.getApplicationContext(), level, user).get(buildQuery("", ""))
                .asString().withResponse().setCallback(new ResultCallback(level) {
                    @Override
                    protected void onError(int statusCode, String message) {
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onResult(final String result) {
                        new AsyncJob.AsyncJobBuilder<T>()
                                .doInBackground(() -> {
                                    cache.beginTransaction();
                                    try {
                                        T saved = cache.saveJson(result);
                                        cache.setTransactionSuccessful();
                                        return saved;
                                    } finally {
                                        cache.endTransaction();
                                    }
                                })
                                .doWhenFinished(callback::onSuccess)
                                .create().start();
                    }
                });
    }

    /** The stored items, read in the background. */
    public void loadAsync(final FragmentCallback<T> callback) {
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(cache::load)
                .doWhenFinished(result -> callback.deliverResult(true, result))
                .create().start();
    }

    public T getFromRepository() {
        return cache.load();
    }
}
