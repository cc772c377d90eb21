/*
 * Stores one feature's items as JSON rows in an SQLite table, scoped to the organisation from the
 * Level, a user id and a feature id fixed at construction. Subclasses supply the table name, an
 * empty list and a fromJson that turns a JSON array back into the list type. The three read
 * methods share one loop: it parses each row's value column, adds the row id as database_id and
 * rebuilds the list from the combined array. create inserts a row and stores the new row id on the
 * item as its timestamp. update and delete must receive that same value, because they match it
 * against the id column after checking that such a row exists. A 0/1 dirty column is written on
 * every insert and update, filtered by getDirty and cleared per item key by markClean.
 */
package io.aida.plato.api.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.Level;
import io.aida.plato.models.CachedItem;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public abstract class FeatureItemRepository<I extends CachedItem, T extends ArrayList<I>> extends DatabaseRepository {

    private final Level level;
    /**
     * This may be null. getItemArgs rejects a null value with NullPointerException, while the
     * other queries bind it as given.
     */
    private final String userId;
    private final String featureId;

    public FeatureItemRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context);
        this.level = level;
        this.userId = userId;
        this.featureId = featureId;
    }

    /**
     * Receives a JSON array string whose elements are the stored item objects, each with
     * database_id added, and also dirty when called from getByItemId.
     */
    public abstract T fromJson(String json);

    protected abstract T emptyList();

    protected abstract String getTableName();


    public final T getAll() {
        // For an organisation key K this becomes "K=? and user_id=? and feature_id=?", and the
        // placeholders are bound from args in that order.
        String query = String.format("%s=? and %s=? and %s=?", level.getOrganisationIdKey(), "user_id", "feature_id");
        String[] args = { level.getOrganisationId(), userId, featureId};
        final Cursor cursor = getDatabase().query(getTableName(), getColumns(), query, args, null, null, null);
        try {
            // An empty result returns emptyList() directly, so fromJson never sees an empty array.
            if (cursor.getCount() == 0) return emptyList();
            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Index 2 is "value" in the getColumns order, and index 0 below is "id", so
                // reordering getColumns would break these reads.
                String storedJson = cursor.getString(2);
                JSONObject json = JsonParser.INSTANCE.parseObject(storedJson);
                JsonBuilder jsonBuilder = new JsonBuilder(json);
                // Exposes the row id, which is the same number create stored as the item's
                // timestamp.
                jsonBuilder.putLong("database_id", cursor.getLong(0));
                jsonArrayBuilder.add(jsonBuilder.build());
                cursor.moveToNext();
            }
            // One fromJson call converts the whole combined array into the list type.
            return fromJson(jsonArrayBuilder.build().toString());
        } finally {
            // Closing in finally releases the cursor even when parsing a stored value throws.
            cursor.close();
        }
    }

    /**
     * Writes dirty=0 to every currently dirty row of this organisation, user and feature whose
     * item_id equals the item's key, whatever its row id. The args follow the four placeholders of
     * getItemSelection.
     */
    public final void markClean(I cachedItem) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        String query = getItemSelection() + " and dirty=1";
        String[] args = { level.getOrganisationId(), userId, featureId,
                cachedItem.getKey()};
        getDatabase().update(getTableName(), values, query, args);
    }

    public final T getDirty() {
        String query = String.format("%s=? and %s=? and %s=?", level.getOrganisationIdKey(), "user_id", "feature_id");
        // Same scope as getAll, narrowed to rows whose dirty column is 1.
        query = query+" and dirty=1";
        String[] args = { level.getOrganisationId(), userId, featureId};
        final Cursor cursor = getDatabase().query(getTableName(), getColumns(), query, args, null, null, null);
        try {
            if (cursor.getCount() == 0) return emptyList();
            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String storedJson = cursor.getString(2);
                JSONObject json = JsonParser.INSTANCE.parseObject(storedJson);
                JsonBuilder jsonBuilder = new JsonBuilder(json);
                jsonBuilder.putLong("database_id", cursor.getLong(0));
                jsonArrayBuilder.add(jsonBuilder.build());
                cursor.moveToNext();
            }
            return fromJson(jsonArrayBuilder.build().toString());
        } finally {
            cursor.close();
        }
    }

    public final T getByItemId(@NotNull String itemId) {
        String query = getItemSelection();
        String[] args = getItemArgs(itemId);
        final Cursor cursor = getDatabase().query(getTableName(), getColumns(), query, args, null, null, null);

        try {
            // Several rows can share one item_id with different row ids, and all of them are
            // returned.
            if (cursor.getCount() == 0) return emptyList();
            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String storedJson = cursor.getString(2);
                JSONObject json = JsonParser.INSTANCE.parseObject(storedJson);
                JsonBuilder jsonBuilder = new JsonBuilder(json);
                jsonBuilder.putLong("database_id", cursor.getLong(0));
                // Index 6 is "dirty" in the getColumns order, so only this read copies the flag
                // into each item's JSON.
                jsonBuilder.putInt("dirty", cursor.getInt(6));
                jsonArrayBuilder.add(jsonBuilder.build());
                cursor.moveToNext();
            }
            return fromJson(jsonArrayBuilder.build().toString());
        } finally {
            cursor.close();
        }
    }

    /**
     * Four placeholders, bound by getItemArgs in the same order: organisation id, user id, feature
     * id, item id.
     */
    protected final String getItemSelection() {
        return String.format("%s=? and %s=? and %s=? and %s=?", level.getOrganisationIdKey(), "user_id", "feature_id", "item_id");
    }

    protected final String[] getItemArgs(@NotNull String itemId) {
        String[] args = { level.getOrganisationId(), Objects.requireNonNull(userId),  featureId, itemId};
        return args;
    }

    /*Add the featureId to the row values before they are written to the data base*/
    protected final void putFeatureId(ContentValues values) {
        values.put("feature_id", featureId);
    }

    protected final Level getLevel() {
        return level;
    }

    /**
     * The timestamp is compared with the id column as a string, so this checks for the exact row
     * that create inserted for that key.
     */
    private boolean exists(String itemKey, long timestamp) {
        String query = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", level.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
        String[] args = { level.getOrganisationId(), userId, featureId, itemKey, String.valueOf(timestamp) };
        final Cursor cursor = getDatabase().query(getTableName(), getColumns(), query, args, null, null, null);
        try {
            boolean exists = cursor.getCount() > 0;
            return exists;
        } finally {
            cursor.close();
        }
    }

    /**
     * Read positions elsewhere depend on this order: 0 id, 2 value, 6 dirty.
     */
    protected final String[] getColumns() {
        String[] cols = new String[] { "id", level.getOrganisationIdKey(), "value", "feature_id", "user_id", "item_id","dirty" };
        return cols;
    }

    @NotNull
    public final I create(@NotNull I t, boolean isClean) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", t.toString());
            values.put("user_id", userId);
            values.put("item_id", t.getKey());
            values.put("dirty", isClean? 0 : 1);
            putFeatureId(values);
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            long id = getDatabase().insert(getTableName(), null, values);
            if (id == -1L)
                throw new RuntimeException("insert failed " + t);
            else {
                // If the insert returns row id 42, the item's timestamp becomes 42, and update(t,
                // 42, …) or delete(t, 42) later match id=42.
                t.setTimestamp(id);
                return t;
            }
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public final I update(@NotNull I t, long timestamp, boolean markDirty) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", t.toString());
            values.put("user_id", userId);
            values.put("item_id", t.getKey());
            values.put("dirty", markDirty? 0 : 1);
            //Add featureId to row
            putFeatureId(values);
            // The existence check runs first, so a key and row id pair with no matching row fails
            // here rather than updating zero rows without notice.
            if(!exists(t.getKey(), timestamp)){
                throw new RuntimeException("item to update does not exist");
            }
            String query = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", level.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
            String[] args = { level.getOrganisationId(), userId, featureId, t.getKey(), String.valueOf(timestamp) };
            getDatabase().update(getTableName(), values, query, args);
            return t;
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public final I delete(@NotNull I t, long timestamp) {
        try {
            // Deletion uses the same five-column match as update, so it removes at most the single
            // row with that id.
            if(!exists(t.getKey(), timestamp)){
                throw new RuntimeException("item to update doesn not exist");
            }
            String query = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", level.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
            String[] args = { level.getOrganisationId(), userId, featureId, t.getKey(), String.valueOf(timestamp) };
            getDatabase().delete(getTableName(), query, args);
            return t;
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }
}
