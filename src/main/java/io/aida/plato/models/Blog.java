/*
 * Turns a blog post's JSON into a model that is ranked, chattable and likable, and passes the
 * whole JSON text to RankedModel. The constructor reads each key once and uses empty strings,
 * empty lists, zero counts or null where keys are missing. Only "identity" is required. The
 * Chattable and Likable overrides map the post onto chat terms: top likers act as members, the
 * comment count as member count and the like count as unread count, while identity serves as both
 * ids.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Date;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Blog extends RankedModel<Blog> implements Chattable, Likable {

    /**
     * Set to "Blog" by the static block; the companion getters and both static accessors return
     * this value.
     */
    private static final String TYPE_NAME;
    public static final Companion COMPANION = new Companion(null);
    private final String content;
    private final StringList cover;
    private final UserList creators;
    private final Date createdAt;
    private final int commentCount;
    private final String identity;
    private final NamedLocation location;
    private int priority;
    private final UserList topLikers;

    private final String title;
    private final String type;
    private final LikeCount likes;

    public static final class Companion {
        private Companion() {
        }

        public final String getTypeName() {
            return Blog.TYPE_NAME;
        }

        public final String getType() {
            return Blog.TYPE_NAME;
        }

        public final String TYPE = "Blog";

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        TYPE_NAME = "Blog";
    }

    public Blog(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        this.type = "Blog";
        this.title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
        this.content = JsonParser.INSTANCE.getStringOrDefault(json, "content", "");
        JSONArray coverArray = JsonParser.INSTANCE.getArray(json, "cover");
        this.cover = new StringList(coverArray);
        JSONArray creatorsArray = JsonParser.INSTANCE.getArray(json, "creators");
        this.creators = new UserList(creatorsArray);
        this.createdAt = JsonParser.INSTANCE.getDate(json, "time");
        JsonParser parser = JsonParser.INSTANCE;
        JsonBuilder likesDefault = new JsonBuilder();
        likesDefault.put("count", 0);
        // When "likes" is absent, the default {"count":0} is parsed instead, so likes is never
        // built from null and then reports 0.
        JSONObject likesObject = parser.getObjectOrDefault(json, "likes", likesDefault.build());
        this.likes = new LikeCount(likesObject);
        String identityValue = JsonParser.INSTANCE.getString(json, "identity");
        // A missing "identity" makes this throw NullPointerException, so every constructed Blog
        // has a non-null id.
        Intrinsics.checkNotNull(identityValue);
        this.identity = identityValue;
        JsonParser parser2 = JsonParser.INSTANCE;
        JsonBuilder commentsDefault = new JsonBuilder();
        commentsDefault.put("count", 0);
        // Same fallback as likes: a missing "comments" object gives count 0, and an object without
        // "count" also gives 0 through getInt's default.
        this.commentCount = parser2.getInt(parser2.getObjectOrDefault(json, "comments", commentsDefault.build()), "count", 0);
        JSONArray topLikersArray = JsonParser.INSTANCE.getArray(json, "top_likers");
        this.topLikers = new UserList(topLikersArray);
        JSONObject locationObject = JsonParser.INSTANCE.getObject(json, "location");
        // Location is left null when its key is absent, so callers must check getLocation before
        // using it.
        this.location = locationObject != null ? new NamedLocation(locationObject) : null;
    }

    @Override
    public int getUnreadCount() {
        return this.likes.getCount();
    }

    public final String getContent() {
        return this.content;
    }

    public final StringList getCover() {
        return this.cover;
    }

    /**
     * Returns the first cover URL, or null when the list is empty; hasCover gives the matching
     * true or false so callers can test before reading.
     */
    public final String getCoverUrl() {
        StringList stringList = this.cover;
        if (stringList != null) {
            ArrayList<String> items = stringList.getItems();
            if (items != null && !items.isEmpty()) {
                return items.get(0);
            }
        }
        return null;
    }

    public final String getType() {
        return this.type;
    }

    public final boolean hasCover() {
        StringList stringList = this.cover;
        if (!(stringList == null || stringList.getItems().size() <= 0)) {
            return true;
        }
        return false;
    }

    @Override
    public UserList getMembers() {
        return this.topLikers;
    }

    @Override
    public String getId2() {
        return this.identity;
    }

    public final NamedLocation getLocation() {
        return this.location;
    }

    @Override
    public int getMemberCount() {
        return this.commentCount;
    }

    /**
     * The first entry of "creators" counts as the author; an empty or missing array yields null.
     */
    public final User getCreator() {
        User user;
        UserList userList = this.creators;
        if (userList.size() > 0) {
            user = userList.get(0);
        } else {
            user = null;
        }
        return user;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int rank() {
        return this.priority;
    }

    // The names the screens and event handlers read this type name under.
    public static final Companion Companion = COMPANION;

    public static String typeName() {
        return TYPE_NAME;
    }

    public static String itemType() {
        return TYPE_NAME;
    }

    @Override
    public String getId() {
        return this.identity;
    }
}
