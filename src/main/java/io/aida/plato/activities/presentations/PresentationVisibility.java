package io.aida.plato.activities.presentations;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * Which interactions a presentations feature shows on a presentation. Each flag is on unless the
 * feature config turns it off.
 */
public final class PresentationVisibility {
    private final JsonAccessor settings;

    public PresentationVisibility(JsonAccessor featureConfig) {
        // A null config becomes an empty object, so every flag keeps its default.
        if (featureConfig == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    public final boolean showComments() {
        return this.settings.getBoolean("show_comments", true);
    }

    public final boolean showLikes() {
        return this.settings.getBoolean("show_likes", true);
    }
}
