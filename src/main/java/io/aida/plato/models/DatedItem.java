/*
 * Job subtype whose natural order puts the most recently updated item first, and which exposes its
 * update time as its date.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class DatedItem extends io.aida.plato.models.Job {

    public DatedItem(@NotNull JSONObject json) {
        super(json);
    }

    @Override
    public int compareTo(@NotNull io.aida.plato.models.Job other) {
        if (Objects.equals(getUpdatedTime(), other.getUpdatedTime()))
            return 0;
        // Example: this item was updated at 10:00 and other at 11:00, so before is true, and 1
        // puts this item after other.
        return getUpdatedTime().before(other.getUpdatedTime()) ? 1 : -1;
    }

    /** The date these items are ordered and paged by: their update time. */
    public java.util.Date getDate() {
        return getUpdatedTime();
    }
}
