/*
 * Gives read-only access to search screen settings kept as JSON, each getter reading one boolean
 * key with its own default. A null input becomes an empty JSON object, so autoload and app
 * creation then read false and the search is shown.
 */
package io.aida.plato.container.myevents;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class SearchSettings {
    private JsonAccessor settings;

    public SearchSettings(final JsonAccessor json) {
        if (json == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = json;
        }
    }

    public final boolean isAutoloadFirst() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getBoolean("autoload_first", false);
    }

    public final boolean canCreateApp() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getBoolean("can_create_app", false);
    }

    public final boolean isShowSearch() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        // Search is the only option here that is on by default.
        return accessor.getBoolean("show_search", true);
    }
}
