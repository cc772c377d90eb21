/*
 * Models one social post parsed from JSON and fits it to ScheduleItem, Chattable and Labeled. The
 * constructor reads text, image, ids and author, and takes like and comment counts from nested
 * objects, using a count of 0 when those objects are absent. The published flag is the only state
 * that changes: it is a public field that publish and unpublish set and isUnpublished reads.
 * Ordering puts later post times first, and equality compares toString() text.
 */
package io.aida.plato.models;

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public final class TwitterItem extends JsonModel implements ScheduleItem, Chattable, Labeled {
    private static final String TAG = "twitter";
    public static final Companion COMPANION = new Companion();
    private final String featureSelectionId;
    private final String identity;
    private final String imageUrlValue;
    private final String itemId;
    /**
     * Public and boxed, so it can be set to null from outside, and isUnpublished then throws.
     */
    public Boolean isPublished;
    private final LikeCount likes;
    private final String socialId;
    private final String tagId;
    private final String text;
    private final Date time;
    private final String userImageUrl;
    private final String userName;
    private final int commentCount;

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final Boolean getPublished() {
        return this.isPublished;
    }

    public final String getSocialId() {
        return this.socialId;
    }

    public final String getTagId() {
        return this.tagId;
    }

    public final String getUserImageUrl() {
        return this.userImageUrl;
    }

    /**
     * The raw JSON text goes to JsonModel first; identity and id are required and throw
     * NullPointerException when missing.
     */
    public TwitterItem(JSONObject json) {
        super(json.toString());
        this.text = JsonParser.INSTANCE.getString(json, "text");
        this.imageUrlValue = JsonParser.INSTANCE.getString(json, "image_url");
        String identity = JsonParser.INSTANCE.getString(json, "identity");
        Objects.requireNonNull(identity);
        this.identity = identity;
        String id = JsonParser.INSTANCE.getString(json, "id");
        Objects.requireNonNull(id);
        this.itemId = id;
        this.userName = JsonParser.INSTANCE.getStringOrDefault(json, "user", "");
        this.userImageUrl = JsonParser.INSTANCE.getString(json, "user_image_url");
        this.featureSelectionId = JsonParser.INSTANCE.getString(json, "feature_selection_id");
        this.socialId = JsonParser.INSTANCE.getString(json, "social_id");
        this.tagId = JsonParser.INSTANCE.getString(json, "tag_id");
        this.isPublished = JsonParser.INSTANCE.getBoolean(json, "is_published", false);
        // When "likes" is absent, a built {"count": 0} object is used instead, so LikeCount always
        // receives an object.
        JsonBuilder likesDefault = new JsonBuilder();
        likesDefault.put("count", 0);
        JSONObject likesObject = JsonParser.INSTANCE.getObjectOrDefault(json, "likes", likesDefault.build());
        this.likes = new LikeCount(likesObject);
        this.time = JsonParser.INSTANCE.getDate(json, "time");
        JsonBuilder commentsDefault = new JsonBuilder();
        commentsDefault.put("count", 0);
        // The same default applies to "comments", so a post without a comments object gets a
        // commentCount of 0.
        JSONObject comments = JsonParser.INSTANCE.getObjectOrDefault(json, "comments", commentsDefault.build());
        this.commentCount = JsonParser.INSTANCE.getInt(comments, "count", 0);
    }

    /**
     * Reports the like count read from "likes".
     */
    @Override
    public int getUnreadCount() {
        return this.likes.getCount();
    }

    @Override
    public int compareTo(ScheduleItem scheduleItem) {
        // Later times first: with this at 10:00 and the other at 11:00, before is true and it
        // returns 1, so this sorts after; equal times, both null included, give 0, while a null
        // time against a non-null one throws NullPointerException.
        return Objects.equals(getUpdatedAt(), scheduleItem.getUpdatedAt()) ? 0 : getUpdatedAt().before(scheduleItem.getUpdatedAt()) ? 1 : -1;
    }

    /**
     * Negates the flag, and throws NullPointerException if isPublished was set to null.
     */
    public final boolean isUnpublished() {
        Boolean published = this.isPublished;
        Objects.requireNonNull(published);
        return !published.booleanValue();
    }

    @Override
    public String getId2() {
        return this.identity;
    }

    @Override
    public String getSubtitle() {
        return TAG;
    }

    @Override
    public boolean equals(Object obj) {
        // Two posts are equal when their toString() text matches; any object that is not a
        // TwitterItem, null included, is unequal.
        if (obj instanceof TwitterItem) {
            return Objects.equals(toString(), obj.toString());
        }
        return false;
    }

    @Override
    public String getId() {
        return this.itemId;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrlValue;
    }

    @Override
    public Date getCreatedAt2() {
        return getUpdatedAt();
    }

    @Override
    public Integer getCommentCount() {
        return R.drawable.profile_default;
    }

    /**
     * Reports the count parsed from comments.count.
     */
    @Override
    public int getMemberCount() {
        return commentCount;
    }

    @Override
    public String getAuthorName() {
        return this.text;
    }

    @Override public String getBody() {
        return null;
    }

    /**
     * Returns the author name from "user", which is empty when absent.
     */
    @Override
    public String getTitle2() {
        return this.userName;
    }

    @Override
    public Date getUpdatedAt() {
        return this.time;
    }

    /**
     * Returns a new, empty list on each call.
     */
    @Override public UserList getMembers() {
        return  new UserList();
    }

    public static final class Companion {
        public final String getTag() {
            return TwitterItem.TAG;
        }

        private Companion() {
        }
    }

    // The names the screens and event handlers read this type name under.
    public static String typeName() {
        return TAG;
    }

    // The names the social feed cards use for these fields.
    public final String getFeatureId() {
        return this.featureSelectionId;
    }

    public final String getProfileImageUrl() {
        return this.userImageUrl;
    }

    /** Marks the item as shown in the feed, after the server accepted it. */
    public final void publish() {
        // Changes only this local flag; nothing here contacts a server.
        this.isPublished = true;
    }

    /** Marks the item as hidden from the feed, after the server accepted it. */
    public final void unpublish() {
        this.isPublished = false;
    }
}
