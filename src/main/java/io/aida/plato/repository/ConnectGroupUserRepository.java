/*
 * Caches a user list per feature, level and item by narrowing FeatureCache's rows with an extra
 * item_id column. The selection, its arguments, the written values and the column list all include
 * that column. As a result, rows saved for one item are read back only for the same item.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class ConnectGroupUserRepository extends FeatureCache<UserList> {

    /**
     * Fixed at construction; every query and write of this instance uses it.
     */
    private final String itemId;
    private final static String ITEM_ID_COLUMN = "item_id";

    public ConnectGroupUserRepository(@NotNull Context context, @NotNull String featureId, @NotNull String itemId, @NotNull Level level) {
        super(context, featureId, level);
        this.itemId = itemId;
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "connect_group_users";
    }

    @Override
    @NotNull
    protected String getSelection() {
        // Placeholders are filled in order: organisation key, feature_id, item_id.
        // getSelectionArgs must list its values in that same order.
        StringBuilder selection = new StringBuilder("%s=? and %s=? and %s=?");
        String format = String.format(selection.toString(), getLevel().getOrganisationIdKey(), "feature_id", ITEM_ID_COLUMN);
        return format;
    }

    @Override
    @NotNull
    protected String[] getSelectionArgs() {
        String[] selectionArgs = {
                getLevel().getOrganisationId(),
                getFeatureId(),
                itemId
        };
        return selectionArgs;
    }

    @Override
    protected void addValues(@NotNull ContentValues values) {
        super.addValues(values);
        // Added after the base values so saved rows carry the item id that the selection filters
        // on.
        values.put(ITEM_ID_COLUMN, itemId);
    }

    @Override
    @NotNull
    protected String[] getColumns(@NotNull Level level) {
        String[] columns = {"id", level.getOrganisationIdKey(), "value", "feature_id", ITEM_ID_COLUMN};
        return columns;
    }


    @Override
    @NotNull
    public UserList fromJson(@NotNull String json) {
        return new UserList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected UserList createEmpty() {
        return new UserList();
    }

}
