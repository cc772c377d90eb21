/*
 * Exposes a timeline feature's configuration as typed flags with defaults, reading each value from
 * the wrapped JSON on every call rather than caching it. Likes, share, comments, the profile card,
 * and text and image posting default to on. Audio, video, gallery-video and private-message
 * posting default to off, and the maximum video length defaults to 30.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

public final class TimelineSettings {
    private JsonAccessor feature;

    public final boolean isShowLikes() {
        return this.feature.getBoolean("show_likes", true);
    }

    public final boolean isShowShare() {
        return this.feature.getBoolean("show_share", true);
    }

    public final boolean isShowProfileCard() {
        return this.feature.getBoolean("show_profile_card", true);
    }

    public final boolean isPostText() {
        return this.feature.getBoolean("post_text", true);
    }

    public final boolean isPostImage() {
        return this.feature.getBoolean("post_image", true);
    }

    public final boolean isPostAudio() {
        return this.feature.getBoolean("post_audio", false);
    }

    public final boolean isPostVideo() {
        return this.feature.getBoolean("post_video", false);
    }

    public final boolean isPostVideoFromGallery() {
        return this.feature.getBoolean("post_video_from_gallery", false);
    }

    /**
     * The audio and gallery-video flags are not consulted. With an empty config this returns true,
     * because image and text posting default to on.
     */
    public final boolean canPost() {
        return isPostImage() || isPostText() || isPostPrivateMessage() || isPostVideo();
    }

    public final boolean isPostPrivateMessage() {
        return this.feature.getBoolean("post_private_message", false);
    }

    public final int getMaxVideoLength() {
        return this.feature.getInt("max_video_length", 30);
    }

    public final boolean isShowComments() {
        return this.feature.getBoolean("show_comments", true);
    }

    /**
     * Builds a new list on each call from the groups_as_filters array.
     */
    public final TimelineItemList getGroupsAsFilters() {
        return new TimelineItemList(this.feature.getArray("groups_as_filters"));
    }

    /**
     * A null accessor is replaced by one over an empty object, so every getter returns its
     * default.
     */
    public TimelineSettings(JsonAccessor jsonAccessor) {
        if (jsonAccessor == null) {
            this.feature = new JsonAccessor(new JSONObject());
        } else {
            this.feature = jsonAccessor;
        }
    }
}
