package io.aida.plato.activities.blog;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * Which interactions a blog feature offers on its posts. Each flag is on unless the feature config
 * turns it off.
 */
public final class FeatureSettings {
    private final JsonAccessor settings;

    public FeatureSettings(JsonAccessor featureConfig) {
        // A null config becomes an empty object, so every flag keeps its default.
        if (featureConfig == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    public final boolean isLikeEnabled() {
        return this.settings.getBoolean("show_likes", true);
    }

    public final boolean isShareEnabled() {
        return this.settings.getBoolean("show_share", true);
    }

    public final boolean isCommentEnabled() {
        return this.settings.getBoolean("show_comments", true);
    }
}
