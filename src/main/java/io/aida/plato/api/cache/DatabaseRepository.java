/*
 * Lets subclasses reach the app's SQLite database through DatabaseHelper.Factory, and exposes its
 * transaction calls.
 */
package io.aida.plato.api.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.aida.plato.repository.DatabaseHelper;

/** Base of the SQLite stores: access to the app's one database (DatabaseHelper) and its transactions. */
public abstract class DatabaseRepository {

    private final Context context;

    protected DatabaseRepository(Context context) {
        // Holds the application context when there is one, so a store does not keep an Activity
        // alive. Otherwise it falls back to the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected Context getContext() {
        return context;
    }

    protected final SQLiteDatabase getDatabase() {
        // Asks the factory each time instead of caching the database in the store.
        return DatabaseHelper.Factory.get(context).getWritableDatabase();
    }

    protected final SQLiteDatabase database() {
        return getDatabase();
    }

    /**
     * Callers pair this with setTransactionSuccessful, then endTransaction. Without the success
     * call, the work is rolled back.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }
}
