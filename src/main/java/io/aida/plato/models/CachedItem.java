/*
 * Base for JSON-backed items that carry a cache key, a flag and a stored number. Subclasses supply
 * getKey, and the timestamp also serves as the database id through getDatabaseId and
 * setDatabaseId.
 */
package io.aida.plato.models;

public abstract class CachedItem extends JsonModel {
    private boolean flagged;
    /**
     * -1 marks unset, and getTimestamp maps it to null. So storing -1 through setTimestamp or
     * setDatabaseId reads back as null.
     */
    private long timestamp = -1;

    public abstract String getKey();

    public CachedItem(String json) {
        super(json);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");
    }

    public final Long getTimestamp() {
        long timestamp = this.timestamp;
        boolean isSet = false;
        if (-1 != timestamp) {
            isSet = true;
        }
        if (isSet) {
            return Long.valueOf(timestamp);
        }
        return null;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /** The row id of the cached copy (kept as the timestamp), or null when not stored. */
    public final Long getDatabaseId() {
        return getTimestamp();
    }

    public final void setDatabaseId(long databaseId) {
        setTimestamp(databaseId);
    }
}
