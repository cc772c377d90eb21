package io.aida.plato.models;

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * A comment on a post, question or forum topic. Comments sort oldest first; the key is the id.
 */
public final class Comment extends CachedItem implements Comparable<Comment>, Labeled {
    /** The type name comment events are published under. */
    public static final String TYPE = "Comment";

    private final String id;
    private final String text;
    private final User user;
    private final Date createdAt;
    private final int upvoteCount;
    private final MentionList mentions;

    public static String typeName() {
        return TYPE;
    }

    public static String itemType() {
        return TYPE;
    }

    public Comment(JSONObject jsonObject) {
        super(jsonObject.toString());
        // "id" is required, so construction fails without it.
        this.id = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(this.id);
        this.text = JsonParser.INSTANCE.getString(jsonObject, "text");
        // A missing "user" gives a User built from an empty object.
        this.user = new User(JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "user", new JSONObject()));
        this.createdAt = JsonParser.INSTANCE.getDate(jsonObject, "time");
        this.upvoteCount = JsonParser.INSTANCE.getInt(jsonObject, "up_votes", 0);
        this.mentions = new MentionList(JsonParser.INSTANCE.getArray(jsonObject, "entity_mentions"));
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public String getKey() {
        return this.id;
    }

    public final String getText() {
        return this.text;
    }

    public final User getUser() {
        return this.user;
    }

    /** The author's full name. */
    public final String getName() {
        return this.user.getFullName();
    }

    /** The avatar shown until the author's photo is loaded. */
    public final int getAvatarResId() {
        return R.drawable.profile_default;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final int getUpvoteCount() {
        return this.upvoteCount;
    }

    public final MentionList getMentions() {
        return this.mentions;
    }

    @Override
    public int compareTo(Comment other) {
        return this.createdAt.compareTo(other.createdAt);
    }

    @Override
    public String getId2() {
        return this.id;
    }
}
