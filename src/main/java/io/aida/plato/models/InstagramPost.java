/*
 * Models one Instagram feed post parsed from a JSON object and exposes its fields through the
 * schedule-item, chat and label interfaces. The constructor reads each field once and passes the
 * raw JSON to JsonModel, and every instance field except the publish flag is final. Several
 * interface getters map onto fields with other names: the text is the author name, the user id is
 * the second title, the like count is the unread count and the comment count is the member count.
 * publish and unpublish only flip the local flag.
 */
package io.aida.plato.models;

import io.aida.plato.app.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InstagramPost extends JsonModel implements ScheduleItem, Chattable, Labeled {
    private final String featureSelectionId;
    /**
     * Public and mutable, unlike the other fields. It is set from is_published, with false as the
     * default, and then changed by publish and unpublish.
     */
    public Boolean isPublished;
    private final String socialId;
    private final String tagId;
    private final String text;
    private final String userImageUrl;
    private final String imageUrl;
    private final LikeCount likes;
    private final Date createdAt;
    private final int commentCount;
    private final String identity;
    private final String postId;
    private final String userId;
    /**
     * Also serves as the subtitle and as the value returned by the companion's getSource and by
     * typeName.
     */
    private static final String SOURCE = "instagram";
    public static final InstagramPost.Companion Companion = new InstagramPost.Companion((DefaultConstructorMarker) null);


    public static final class Companion {
        public final String getSource() {
            return InstagramPost.SOURCE;
        }

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public Integer getCommentCount() {
        return R.drawable.profile_default;
    }


    @Override
    public UserList getMembers() {
        return new UserList();
    }

    public final void prepare() {

    }

    public final void release() {

    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final Boolean getIsPublished() {
        return this.isPublished;
    }

    public final String getSocialId() {
        return this.socialId;
    }

    public final String getTagId() {
        return this.tagId;
    }


    @Override
    public String getBody() {
        return null;
    }

    public final String getUserImageUrl() {
        return this.userImageUrl;
    }

    public final boolean isUnpublished() {
        Boolean published = this.isPublished;
        // Requires a non-null flag. The constructor supplies one from is_published or from the
        // false default.
        Intrinsics.checkNotNull(published);

        return !published;
    }

    @Override
    public String getId2() {
        return this.identity;
    }


    @Override
    public String getTitle2() {
        return this.userId;
    }



    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public String getSubtitle() {
        return SOURCE;
    }


    @Override
    public Date getCreatedAt2() {
       // Reads the creation time through the getUpdatedAt override, which returns the parsed time
       // field.
       return this.getUpdatedAt();
    }



    @Override
    public int getMemberCount() {
        return this.commentCount;
    }



    @Override
    public boolean equals(Object other) {
        // Two posts are equal when their string forms match, so equality follows whatever
        // JsonModel's toString yields.
        return other instanceof InstagramPost ? Intrinsics.areEqual(this.toString(), other.toString()) : false;
    }


    @Override
    public String getAuthorName() {
        return this.text;
    }


    @Override
    public int getUnreadCount() {
        // The like count is reported as the unread count of the chat interface.
        return this.likes.getCount();
    }

    public InstagramPost(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.text = JsonParser.INSTANCE.getString(jsonObject, "text");
        this.imageUrl = JsonParser.INSTANCE.getString(jsonObject, "image_url");
        this.featureSelectionId = JsonParser.INSTANCE.getString(jsonObject, "feature_selection_id");
        this.tagId = JsonParser.INSTANCE.getString(jsonObject, "tag_id");
        // identity, id and user are required, and a null from getString fails checkNotNull, which
        // aborts construction. The other string fields may stay null.
        String identity = JsonParser.INSTANCE.getString(jsonObject, "identity");
        Intrinsics.checkNotNull(identity);

        this.identity = identity;
        String id = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(id);

        this.postId = id;
        this.socialId = JsonParser.INSTANCE.getString(jsonObject, "social_id");
        String user = JsonParser.INSTANCE.getString(jsonObject, "user");
        Intrinsics.checkNotNull(user);

        this.userId = user;
        this.isPublished = JsonParser.INSTANCE.getBoolean(jsonObject, "is_published", false);
        this.userImageUrl = JsonParser.INSTANCE.getString(jsonObject, "user_image_url");
        JsonParser parser = JsonParser.INSTANCE;
        // When the post has no likes object, a default {count: 0} is built so that LikeCount
        // always receives an object.
        JsonBuilder likesDefault = new JsonBuilder();
        likesDefault.put("count", 0);
        JSONObject likesJson = parser.getObjectOrDefault(jsonObject, "likes", likesDefault.build());
        this.likes = new LikeCount(likesJson);
        this.createdAt = JsonParser.INSTANCE.getDate(jsonObject, "time");
        parser = JsonParser.INSTANCE;
        // Comments follow the same pattern, but only the count is kept. A comments object that
        // lacks count also yields 0 through getInt's default.
        JsonBuilder commentsDefault = new JsonBuilder();
        commentsDefault.put("count", 0);
        JSONObject commentsJson = parser.getObjectOrDefault(jsonObject, "comments", commentsDefault.build());
        this.commentCount = JsonParser.INSTANCE.getInt(commentsJson, "count", 0);
    }

    // Newer items sort first.
    @Override
    public int compareTo(ScheduleItem other) {
        // Example: this at 10:00 and other at 11:00 gives 1, which places this after the newer
        // item. Equal times give 0.
        return Intrinsics.areEqual(this.getUpdatedAt(), other.getUpdatedAt()) ? 0 : (this.getUpdatedAt().before(other.getUpdatedAt()) ? 1 : -1);
    }

    @Override
    public String getId() {
        return this.postId;
    }

    @Override
    public Date getUpdatedAt() {
        // Returns the parsed time field, which getCreatedAt2 and compareTo both rely on.
        return this.createdAt;
    }

    // The names the screens and event handlers read this type name under.
    public static String typeName() {
        return SOURCE;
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
        // Only the in-memory flag changes; nothing here sends a request.
        this.isPublished = true;
    }

    /** Marks the item as hidden from the feed, after the server accepted it. */
    public final void unpublish() {
        this.isPublished = false;
    }
}
