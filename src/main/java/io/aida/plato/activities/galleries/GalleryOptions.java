/*
 * Reads three display flags, show_likes, show_comments and show_share, from a settings
 * JsonAccessor, passing false as each one's default.
 */
package io.aida.plato.activities.galleries;

import io.aida.plato.models.JsonAccessor;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class GalleryOptions {
    private JsonAccessor settings;
    public final boolean getShowLikes() {
        JsonAccessor current = this.settings;
        Intrinsics.checkNotNull(current);
        return current.getBoolean("show_likes", false);
    }
    public final boolean getShowComments() {
        JsonAccessor current = this.settings;
        Intrinsics.checkNotNull(current);
        return current.getBoolean("show_comments", false);
    }
    public final boolean getShowShare() {
        JsonAccessor current = this.settings;
        Intrinsics.checkNotNull(current);
        return current.getBoolean("show_share", false);
    }

    /**
     * A null settings argument is replaced by an accessor over an empty JSONObject, so the field
     * is never null and the getters' checkNotNull calls never throw.
     */
    public GalleryOptions(JsonAccessor settings) {
        if(settings == null)
            this.settings = new JsonAccessor(new JSONObject());
        else
            this.settings = settings;

    }
}
