/*
 * Models a presentation item parsed from JSON: its identity, time, like and comment counts, and an
 * optional slide deck. It ranks as 0 among RankedModel items. For the chat interface it reports
 * the like count as the unread count and the comment count as the member count. The constant type
 * name is exposed under several static names and through a companion object, and all of them yield
 * the same string.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Presentation extends RankedModel<Presentation> implements Chattable, Likable {
    private final SlideDeck slideshow;
    private final LikeCount likes;
    private final Date createdAt;
    private final int commentCount;
    private final String identity;
    public static final String TYPE = "Presentation";
    public static final Companion Companion = new Companion(null);

    @Override
    public int rank() {
        return 0;
    }

    public final SlideDeck getSlideshow() {
        return this.slideshow;
    }



    @Override
    public String getId2() {
        return this.identity;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }



    @Override
    public int getMemberCount() {
        return this.commentCount;
    }

    @Override
    public UserList getMembers() {
        return new UserList();
    }

    @Override
    public int getUnreadCount() {
        return this.likes.getCount();
    }

    public Presentation(JSONObject json) {
        super(json.toString());
        // A missing identity becomes empty, and getId and getId2 both return this value.
        this.identity = JsonParser.INSTANCE.getStringOrDefault(json, "identity", "");
        this.createdAt = JsonParser.INSTANCE.getDate(json, "time");
        JsonParser parser = JsonParser.INSTANCE;
        // Missing likes or comments objects are replaced by {count: 0}, so both counts fall back
        // to 0.
        JsonBuilder likesDefault = new JsonBuilder();
        likesDefault.put("count", 0);
        JSONObject likesJson = parser.getObjectOrDefault(json, "likes", likesDefault.build());
        this.likes = new LikeCount(likesJson);
        parser = JsonParser.INSTANCE;
        JsonBuilder commentsDefault = new JsonBuilder();
        commentsDefault.put("count", 0);
        JSONObject commentsJson = parser.getObjectOrDefault(json, "comments", commentsDefault.build());
        // Reads count from the comments object or its default, so a comments object that lacks
        // count still gives 0.
        this.commentCount = parser.getInt(commentsJson, "count", 0);
        SlideDeck deck;
        // The slideshow is optional; without one, getSlideshow returns null.
        if (JsonParser.INSTANCE.getObject(json, "slideshow") == null) {
            deck = null;
        } else {
            JSONObject slideshowJson = JsonParser.INSTANCE.getObject(json, "slideshow");
            Intrinsics.checkNotNull(slideshowJson);

            deck = new SlideDeck(slideshowJson);
        }

        this.slideshow = deck;
        if (JsonParser.INSTANCE.getObject(json, "local_notification") != null) {
            JSONObject notificationJson = JsonParser.INSTANCE.getObject(json, "local_notification");
            Intrinsics.checkNotNull(notificationJson);

            new AppNotification(notificationJson);
        }

    }

    public static final class Companion {
        public final String getType() {
            return Presentation.TYPE;
        }

        /**
         * The companion's own constant equals the outer TYPE.
         */
        public static final String TYPE = "Presentation";

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // The names the screens and event handlers read this type name under.
    public static final Companion COMPANION = Companion;

    /**
     * The same string as TYPE, also reachable through getType, itemType, typeKey and typeName.
     */
    public static final String type = TYPE;

    public static String getType() {
        return TYPE;
    }

    public static String itemType() {
        return TYPE;
    }

    public static String typeKey() {
        return TYPE;
    }

    public static String typeName() {
        return TYPE;
    }

    @Override
    public String getId() {
        return this.identity;
    }
}
