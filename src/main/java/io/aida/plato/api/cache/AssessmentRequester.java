package io.aida.plato.api.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.Level;
import io.aida.plato.models.CachedItem;

/**
 * A user's items kept locally until the server has them (likes, votes, answers, analytics data
 * points): one row per item, keyed by the item's key, with its JSON under "value" and a dirty
 * flag that stays 1 until the item is synced. Read items carry their row id as timestamp and
 * their dirty flag as flagged. Subclasses name the table (getTableName, getEndpoint or
 * getRemoteKey) and parse one item (fromJson or parseJson).
 */
public abstract class AssessmentRequester<T extends CachedItem> extends DatabaseRepository {

    private final Level level;
    private final String userId;

    protected AssessmentRequester(Context context, Level level, String userId) {
        super(context);
        this.level = level;
        this.userId = userId;
    }

    public final Level getLevel() {
        return level;
    }

    protected final Level level() {
        return level;
    }

    public final String getUserId() {
        return userId;
    }

    protected String getTableName() {
        return getEndpoint();
    }

    protected String getEndpoint() {
        return getRemoteKey();
    }

    protected String getRemoteKey() {
        return getTableName();
    }

    protected T fromJson(String json) {
        return parseJson(json);
    }

    protected T parseJson(String json) {
        return fromJson(json);
    }

    /** The conditions of this store's rows (organisation and user), without the item. */
    protected String scopeSelection() {
        return level.getOrganisationIdKey() + "=? and user_id=?";
    }

    protected List<String> scopeArgs() {
        List<String> args = new ArrayList<>();
        args.add(level.getOrganisationId());
        args.add(userId == null ? "" : userId);
        return args;
    }

    protected void addScopeValues(ContentValues values) {
        values.put(level.getOrganisationIdKey(), level.getOrganisationId());
        values.put("user_id", userId == null ? "" : userId);
    }

    private List<T> query(String extraSelection, String... extraArgs) {
        String selection = scopeSelection() + extraSelection;
        List<String> args = scopeArgs();
        for (String arg : extraArgs) {
            args.add(arg);
        }
        Cursor cursor = getDatabase().query(getTableName(), new String[]{"id", "value", "dirty"}, selection,
                args.toArray(new String[0]), null, null, "id ASC");
        ArrayList<T> items = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                items.add(create(cursor.getLong(0), cursor.getInt(2), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** An item read from a row: parsed value, row id as timestamp, dirty flag as flagged. */
    public T create(long rowId, int dirty, String json) {
        T item = fromJson(json);
        item.setTimestamp(rowId);
        item.setFlagged(dirty == 1);
        return item;
    }

    /** Saves the item (see save) and gives it back. */
    public T create(T item, boolean isClean) {
        save(item, isClean);
        return item;
    }

    /**
     * Stores the item, replacing the stored item with the same key. isClean false marks it
     * dirty (to be synced).
     */
    public void save(T item, boolean isClean) {
        ContentValues values = new ContentValues();
        addScopeValues(values);
        values.put("item_id", item.getKey());
        values.put("value", item.toString());
        values.put("dirty", isClean ? 0 : 1);
        List<String> args = scopeArgs();
        args.add(item.getKey());
        int updated = getDatabase().update(getTableName(), values, scopeSelection() + " and item_id=?", args.toArray(new String[0]));
        if (updated == 0) {
            item.setTimestamp(getDatabase().insertOrThrow(getTableName(), null, values));
        }
        item.setFlagged(!isClean);
    }

    /** Stores the item as dirty (to be synced). */
    public void save(T item) {
        save(item, false);
    }

    public void saveWithFlag(T item, boolean isClean) {
        save(item, isClean);
    }

    public void delete(T item) {
        List<String> args = scopeArgs();
        args.add(item.getKey());
        getDatabase().delete(getTableName(), scopeSelection() + " and item_id=?", args.toArray(new String[0]));
    }

    public void remove(T item) {
        delete(item);
    }

    /** The stored item with the key, or null. */
    public T findById(String itemId) {
        List<T> items = query(" and item_id=?", itemId);
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public ArrayList<T> getAll() {
        return new ArrayList<>(query(""));
    }

    public ArrayList<T> getItems() {
        return getAll();
    }

    /** The items not yet synced. */
    public ArrayList<T> getUnsynced() {
        return new ArrayList<>(query(" and dirty=1"));
    }

    public ArrayList<T> getDirty() {
        return getUnsynced();
    }

    public ArrayList<T> pending() {
        return getUnsynced();
    }

    /** Stores the item as synced (after the server took it). */
    public void update(T item) {
        save(item, true);
    }

    public void requestAssessment(T item) {
        save(item, true);
    }

    public void markSynced(T item) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        List<String> args = scopeArgs();
        args.add(item.getKey());
        getDatabase().update(getTableName(), values, scopeSelection() + " and item_id=?", args.toArray(new String[0]));
        item.setFlagged(false);
    }
}
