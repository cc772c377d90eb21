package io.aida.plato.activities.blog;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * What users may do in a blog feature, read from its config.
 */
public final class BlogPermissions {
    private final JsonAccessor settings;

    public BlogPermissions(JsonAccessor featureConfig) {
        // A null config (feature not found) becomes an empty object, so nothing is allowed.
        if (featureConfig == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    /**
     * Whether users may write their own posts. Off unless the config allows it.
     */
    public final boolean canCreatePost() {
        return this.settings.getBoolean("allow_create_post", false);
    }
}
