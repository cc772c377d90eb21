package io.aida.plato.data.loader;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.models.CachedItem;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.LoadCallback;

/**
 * The user's items of one feature (RSVPs, ratings, answers …), kept locally in a cache and sent
 * to the server at the item's URL. Subclasses give that URL under one of the names the code uses
 * (getItemEndpoint, getItemUrl, pathFor, finishUrl, getItemPath, getViewUrl, resultsUrl, getUrl);
 * they may replace sending (sync, submitAnswers, uploadItem, syncAll).
 */
public abstract class FeatureRepository<T extends CachedItem> extends BaseRemoteListRepository<T> {

    private final String featureId;

    public FeatureRepository(Context context, String featureId, Level level, AssessmentRequester<T> cache) {
        this(context, featureId, level, cache, false);
    }

    /** singleMode true sends an item as a JSON body, false as form fields. */
    public FeatureRepository(Context context, String featureId, Level level, AssessmentRequester<T> cache, boolean singleMode) {
        super(context, level, cache, singleMode);
        this.featureId = featureId;
    }

    public String getFeatureId() {
        return featureId;
    }

    /** The feature id, the first part of every item URL. */
    public String getEndpoint() {
        return featureId;
    }

    /** The local cache of the items. */
    protected AssessmentRequester<T> getHandle() {
        return getRepository();
    }

    protected AssessmentRequester<T> getRequester() {
        return getRepository();
    }

    /** The stored item with the id, or null. */
    public T getOrCreateItem(String itemId) {
        return getItem(itemId);
    }

    public T getItem(String itemId) {
        return getRepository().findById(itemId);
    }

    @Override
    public String getItemEndpoint(String itemKey) {
        return getItemUrl(itemKey);
    }

    public String getItemUrl(String itemId) {
        return pathFor(itemId);
    }

    public String pathFor(String itemId) {
        return finishUrl(itemId);
    }

    public String finishUrl(String itemId) {
        return getItemPath(itemId);
    }

    public String getItemPath(String itemId) {
        return getViewUrl(itemId);
    }

    public String getViewUrl(String itemId) {
        return resultsUrl(itemId);
    }

    public String resultsUrl(String itemId) {
        return getUrl(itemId);
    }

    public String getUrl(String itemId) {
        return getItemEndpoint(itemId);
    }

    @Override
    public void pushItem(T item, IndexedCallback<String> callback) {
        sync(item, callback);
    }

    /** Sends one item (by default as BaseRemoteListRepository.pushItem does). */
    public void sync(T item, IndexedCallback<String> callback) {
        submitAnswers(item, callback);
    }

    public void submitAnswers(T item, IndexedCallback<String> callback) {
        uploadItem(item, callback);
    }

    public void uploadItem(T item, IndexedCallback<String> callback) {
        super.pushItem(item, callback);
    }

    @Override
    public void pushAll() {
        syncAll();
    }

    public void syncAll() {
        super.pushAll();
    }

    @Override
    public void pushAllWithCallback(LoadCallback<T> callback) {
        syncAll(callback);
    }

    public void syncAll(LoadCallback<T> callback) {
        super.pushAllWithCallback(callback);
    }
}
