/*
 * Adds the item to FeatureCache's scope, so each item of a feature has its own row.
 */
package io.aida.plato.api.cache;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;

/** The locally kept document of one item of a feature (rows scoped by organisation, feature and item). */
public abstract class ItemCache<T> extends FeatureCache<T> {

    private final String itemId;

    protected ItemCache(Context context, String featureId, Level level, String itemId) {
        super(context, featureId, level);
        this.itemId = itemId;
    }

    public final String getItemId() {
        return itemId;
    }

    @Override
    protected String getSelection() {
        return super.getSelection() + " and item_id=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Three arguments for the three placeholders, in selection order: organisation, feature,
        // then item.
        return new String[]{getLevel().getOrganisationId(), getFeatureId(), itemId};
    }

    @Override
    protected String[] getColumns(Level level) {
        return new String[]{"id", level.getOrganisationIdKey(), "value", "feature_id", "item_id"};
    }

    @Override
    protected void fillValues(ContentValues values) {
        super.fillValues(values);
        // A row inserted by write then carries the item id and is found again by getSelection.
        values.put("item_id", itemId);
    }
}
