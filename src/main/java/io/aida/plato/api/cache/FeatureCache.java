/*
 * Narrows ApiClient's selection and written values to one feature. ApiClient's read, write and
 * sync then act only on this feature's row.
 */
package io.aida.plato.api.cache;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;

/**
 * The locally kept document of one feature, in the table organisation_{getTableName()}; rows are
 * scoped by organisation and feature.
 */
public abstract class FeatureCache<T> extends ApiClient<T> {

    private final String featureId;

    protected FeatureCache(Context context, String featureId, Level level) {
        super(context, level);
        this.featureId = featureId;
    }

    public final String getFeatureId() {
        return featureId;
    }

    @Override
    protected String table() {
        // The plain table name is passed through the level to get the table actually queried.
        return getLevel().tableName(getTableName());
    }

    @Override
    protected String getSelection() {
        // The extra placeholder must match the second argument that getSelectionArgs gives.
        return super.getSelection() + " and feature_id=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // The order follows the placeholders: organisation first, then feature.
        return new String[]{getLevel().getOrganisationId(), featureId};
    }

    @Override
    protected String[] getColumns(Level level) {
        return new String[]{"id", level.getOrganisationIdKey(), "value", "feature_id"};
    }

    @Override
    protected void fillValues(ContentValues values) {
        super.fillValues(values);
        // Because of this, a row inserted by write carries the feature id, and later reads match
        // it.
        values.put("feature_id", featureId);
    }
}
