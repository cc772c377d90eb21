/*
 * Wraps export settings held as JSON and reads the is_export_enabled flag from them. A null
 * accessor becomes an empty object, so the flag then reads false.
 */
package io.aida.plato.activities.my_contacts;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * Class to encapsulate export specific options and parameters
 */

public final class ExportOptions {

    private JsonAccessor settings;

    public ExportOptions(JsonAccessor settings) {
        if (settings == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public final boolean isExportEnabled() {
        return this.settings.getBoolean("is_export_enabled", false);
    }

}
