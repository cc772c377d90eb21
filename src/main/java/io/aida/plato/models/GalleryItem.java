/*
 * Builds a ranked gallery entry from JSON holding media URLs, an optional document, like and
 * comment counts and the top likers. The entry also serves as a chattable and likable item: the
 * unread count is the like count, the member count is the comment count, and the members are the
 * top likers. Entries order by their "position" value, and a shared Companion plus typeName expose
 * the "GalleryItem" tag.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public final class GalleryItem extends RankedModel<GalleryItem> implements Chattable, Likable {

    private final String title;
    private final String imageUrl;
    private final String videoId;
    private final String videoUrl;
    private final String audioUrl;

    private final String id;
    private final int position;
    private final Date createdAt;
    private final Document document;
    private final LikeCount likes;
    private final String itemId;
    private final int commentCount;

    private final UserList topLikers;

    @SuppressWarnings("unused")
    public GalleryItem(JSONObject jsonObject) {
        super(jsonObject.toString());

        // Title and the three media URLs below default to empty strings, so the getters never
        // return null.
        title = JsonParser.getStringOrDefault(jsonObject, "title", "");
        // Description and kind are read but their values are discarded.
        JsonParser.getString(jsonObject, "description");
        JsonParser.getInt(jsonObject, "kind", 0);
        imageUrl = JsonParser.getStringOrDefault(jsonObject, "image_url", "");
        videoId = JsonParser.getStringOrDefault(jsonObject, "video_id", "");
        videoUrl = JsonParser.getStringOrDefault(jsonObject, "video_url", "");
        // Audio is the one media field whose default is a fixed sample URL rather than an empty
        // string.
        audioUrl = JsonParser.getStringOrDefault(jsonObject, "audio_url", "https://static.media.example/statics/sample.mp3");


        // "id" is required; a null from the parser makes the constructor throw
        // NullPointerException.
        id = Objects.requireNonNull(JsonParser.getString(jsonObject, "id"));
        position = JsonParser.getInt(jsonObject, "position", 0);
        createdAt = JsonParser.getDate(jsonObject, "time");

        // The document object is looked up twice: once to test for null and once to build it, so
        // getDocument returns null when it is missing.
        document = (JsonParser.getObject(jsonObject, "document") == null) ? null :
                new Document(JsonParser.getObject(jsonObject, "document"));

        // A default of {"count": 0} lets LikeCount always find a count when "likes" is missing.
        JsonBuilder likesDefault = new JsonBuilder();
        likesDefault.put("count", 0);
        JSONObject likesObject = JsonParser.getObjectOrDefault(jsonObject, "likes", likesDefault.build());
        likes = new LikeCount(likesObject);

        // itemId reads the same "id" key as id, so getId and getId2 return equal values.
        itemId = Objects.requireNonNull(JsonParser.getString(jsonObject, "id"));
        // Like the likes default, a {"count": 0} object makes a missing "comments" yield a comment
        // count of 0.
        JsonBuilder commentsDefault = new JsonBuilder();
        commentsDefault.put("count", 0);
        JSONObject commentsObject = JsonParser.getObjectOrDefault(jsonObject, "comments", commentsDefault.build());
        commentCount = JsonParser.getInt(commentsObject, "count", 0);

        // The raw "top_likers" array goes straight to UserList, which decides how a missing array
        // is treated.
        JSONArray topLikersArray = JsonParser.getArray(jsonObject, "top_likers");
        topLikers = new UserList(topLikersArray);
    }

    @Override
    public int getUnreadCount() {
        return likes.getCount();
    }


    public String getAudioUrl() {
        return audioUrl;
    }

    public Document getDocument() {
        return document;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isGif()
    {
        return imageUrl.contains("gif");
    }

    /**
     * Holds one shared instance exposing the tag; getTag, getType and TYPE all return the same
     * "GalleryItem" value.
     */
    public static final class Companion {
        private Companion() {
        }

        public String getTag() {
            return TAG;
        }

        public String getType() {
            return TAG;
        }

        public final String TYPE = TAG;

    }

    public static final String TAG = "GalleryItem";
    /**
     * Declared after TAG, so TAG is already set when this instance is created.
     */
    public static final GalleryItem.Companion Companion = new GalleryItem.Companion();

    @Override
    public String getId2() {
        return itemId;
    }

    @Override
    public int rank() {
        return position;
    }

    @Override
    public int compareTo(GalleryItem another) {
        return rank() - another.rank();
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getMemberCount() {
        return commentCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public UserList getMembers() {
        return topLikers;
    }

    // The names the screens and event handlers read this type name under.
    public static final GalleryItem.Companion companion = Companion;

    public static String typeName() {
        return TAG;
    }
}
