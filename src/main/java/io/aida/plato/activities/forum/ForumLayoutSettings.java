package io.aida.plato.activities.forum;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * Read-only view of a forum feature's config: its layout and what users may post. A missing key
 * gives the default named in each getter.
 */
public final class ForumLayoutSettings {
    private final JsonAccessor settings;

    public ForumLayoutSettings(JsonAccessor featureConfig) {
        // A null config becomes an empty object, so every getter returns its default.
        if (featureConfig == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    /**
     * "layout_default" opens the forum on its categories; any other value lists the posts
     * directly.
     */
    public final String getLayoutStyle() {
        return this.settings.getString("layout_style", "layout_default");
    }

    public final boolean showDownvote() {
        return this.settings.getBoolean("show_downvote", false);
    }

    public final boolean showPostText() {
        return this.settings.getBoolean("post_text", true);
    }

    public final boolean showPostImage() {
        return this.settings.getBoolean("post_image", true);
    }

    /**
     * True when users may post anything at all, text or image.
     */
    public final boolean hasPostContent() {
        return showPostText() || showPostImage();
    }

    public final boolean isMenuEnabled() {
        return hasPostContent();
    }

    public final boolean isMessageEnabled() {
        return showPostText();
    }

    public final boolean isPhotoEnabled() {
        return showPostImage();
    }
}
