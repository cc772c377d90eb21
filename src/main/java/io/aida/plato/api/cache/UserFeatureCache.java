/*
 * Adds the feature to AssessmentRequester's scope of organisation and user. Every query, save,
 * delete and markSynced then works only on this feature's rows.
 */
package io.aida.plato.api.cache;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import io.aida.plato.Level;
import io.aida.plato.models.CachedItem;

/** A user's items of one feature (as AssessmentRequester, with rows scoped by feature too). */
public abstract class UserFeatureCache<T extends CachedItem> extends AssessmentRequester<T> {

    private final String featureId;

    protected UserFeatureCache(Context context, Level level, String userId, String featureId) {
        super(context, level, userId);
        this.featureId = featureId;
    }

    public final String getFeatureId() {
        return featureId;
    }

    @Override
    protected String scopeSelection() {
        // The feature condition comes before the " and item_id=?" that callers append.
        return super.scopeSelection() + " and feature_id=?";
    }

    @Override
    protected List<String> scopeArgs() {
        List<String> args = super.scopeArgs();
        // The feature id is appended before any item key the callers add, keeping the arguments in
        // the same order as the placeholders.
        args.add(featureId);
        return args;
    }

    @Override
    protected void addScopeValues(ContentValues values) {
        super.addScopeValues(values);
        // Stores the feature id on written rows, so they match scopeSelection later.
        values.put("feature_id", featureId);
    }
}
