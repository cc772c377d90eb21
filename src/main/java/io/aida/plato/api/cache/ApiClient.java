package io.aida.plato.api.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.aida.plato.Level;

/**
 * A locally kept copy of one server document (an organisation, a feature's list …): one row of
 * the table holds its JSON under "value". Subclasses name the table (getTableName or
 * getEndpoint), parse the JSON (fromJson or parseJson) and give the value for "nothing stored"
 * (createEmpty). The row is found by getSelection/getSelectionArgs and written with addValues.
 */
public abstract class ApiClient<T> extends DatabaseRepository {

    private final Level level;

    protected ApiClient(Context context, Level level) {
        super(context);
        this.level = level;
    }

    public final Level getLevel() {
        return level;
    }

    protected final Level level() {
        return level;
    }

    protected String getTableName() {
        return getEndpoint();
    }

    protected String getEndpoint() {
        return getTableName();
    }

    /** The SQL table of the rows. */
    protected String table() {
        return getTableName();
    }

    public T fromJson(String json) {
        return parseJson(json);
    }

    public T parseJson(String json) {
        return fromJson(json);
    }

    protected T createEmpty() {
        return null;
    }

    protected String getSelection() {
        return level.getOrganisationIdKey() + "=?";
    }

    protected String[] getSelectionArgs() {
        return new String[]{level.getOrganisationId()};
    }

    protected String[] getColumns(Level level) {
        return new String[]{"id", level.getOrganisationIdKey(), "value"};
    }

    /** Puts the scope columns of a new or updated row. */
    protected void addValues(ContentValues values) {
        fillValues(values);
    }

    protected void fillValues(ContentValues values) {
        values.put(level.getOrganisationIdKey(), level.getOrganisationId());
    }

    /** The stored JSON text, or null when nothing is stored. */
    public String readJson() {
        Cursor cursor = getDatabase().query(table(), new String[]{"value"}, getSelection(), getSelectionArgs(), null, null, "id DESC");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The stored document, or createEmpty() when nothing is stored. */
    public T load() {
        String json = readJson();
        return json == null ? createEmpty() : fromJson(json);
    }

    /** The stored document, as load gives it. */
    public T read() {
        return load();
    }

    public boolean isEmpty() {
        return readJson() == null;
    }

    /** Stores the JSON text as the document (replacing the old one). */
    public void write(String json) {
        ContentValues values = new ContentValues();
        addValues(values);
        values.put("value", json);
        int updated = getDatabase().update(table(), values, getSelection(), getSelectionArgs());
        if (updated == 0) {
            getDatabase().insertOrThrow(table(), null, values);
        }
    }

    /** Stores the JSON text and gives it parsed. */
    public T saveJson(String json) {
        write(json);
        return fromJson(json);
    }

    /** Forgets the stored document, so the next load asks the server again. */
    public void sync() {
        getDatabase().delete(table(), getSelection(), getSelectionArgs());
    }
}
