/*
 * Holds the app version thresholds from JSON and tells whether a given version code falls below
 * them.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class VersionInfo extends JsonModel {
    private final int deprecatedVersion;
    private final int minimumVersion;


    /**
     * Strictly-less comparison: with deprecated_version 120, code 119 is below and code 120 is
     * not.
     */
    public final boolean isBelowDeprecatedVersion(int versionCode) {
        return versionCode < this.deprecatedVersion;
    }

    public final boolean isBelowMinimumVersion(int versionCode) {
        return versionCode < this.minimumVersion;
    }

    public VersionInfo(@NotNull JSONObject json) {
        super(json.toString());

        // Both thresholds default to 0, so without them no non-negative version code is reported
        // as below.
        this.deprecatedVersion = JsonParser.INSTANCE.getInt(json, "deprecated_version", 0);
        this.minimumVersion = JsonParser.INSTANCE.getInt(json, "minimum_version", 0);
    }
}
