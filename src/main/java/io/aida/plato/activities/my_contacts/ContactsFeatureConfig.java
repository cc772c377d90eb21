package io.aida.plato.activities.my_contacts;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * Options of a My Contacts feature, read from its feature config. A missing config behaves as an
 * empty one.
 */
public final class ContactsFeatureConfig {
    private final JsonAccessor settings;

    public ContactsFeatureConfig(JsonAccessor featureConfig) {
        if (featureConfig == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    /**
     * Export of the collected leads is offered only when the feature turns it on.
     */
    public final boolean isExportEnabled() {
        return this.settings.getBoolean("is_export_enabled", false);
    }
}
