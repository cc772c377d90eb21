/*
 * Holds a feed post parsed from JSON: its kind code, text, optional link, counts, time and three
 * user lists. Numeric fields default to 0 and link_url to empty when absent. getKey and getLink
 * build values from the kind and the link, and compareTo orders posts by time.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public final class FeedPost extends JsonModel implements Comparable<FeedPost> {
    /**
     * Compared only against 1, 2 and 3 by the isKind methods; it is 0 when "kind" is missing.
     */
    private final int kind;
    private final String text;
    private final String linkUrl;
    private final int likersCount;
    private final int mentionersCount;
    private final Date time;
    private final UserList topLikers;
    private final UserList topMentioners;
    private final UserList topPosters;

    public FeedPost(JSONObject jsonObject) {
        super(jsonObject.toString());
        kind = JsonParser.INSTANCE.getInt(jsonObject, "kind", 0);
        text = JsonParser.INSTANCE.getString(jsonObject, "text");
        linkUrl = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "link_url", "");
        likersCount = JsonParser.INSTANCE.getInt(jsonObject, "likers_count", 0);
        mentionersCount = JsonParser.INSTANCE.getInt(jsonObject, "mentioners_count", 0);
        time = JsonParser.INSTANCE.getDate(jsonObject, "time");
        topLikers = new UserList(JsonParser.INSTANCE.getArray(jsonObject, "top_likers"));
        topMentioners = new UserList(JsonParser.INSTANCE.getArray(jsonObject, "top_mentioners"));
        topPosters = new UserList(JsonParser.INSTANCE.getArray(jsonObject, "top_posters"));
    }

    public String getText() {
        return text;
    }

    public int getLikersCount() {
        return likersCount;
    }

    public int getMentionersCount() {
        return mentionersCount;
    }

    public Date getTime() {
        return time;
    }

    public UserList getTopLikers() {
        return topLikers;
    }

    public UserList getTopMentioners() {
        return topMentioners;
    }

    public UserList getTopPosters() {
        return topPosters;
    }

    public boolean isKindOne() {
        return kind == 1;
    }

    public boolean isKindTwo() {
        return kind == 2;
    }

    public boolean isKindThree() {
        return kind == 3;
    }

    public String getKey() {
        // Concatenates the kind and the link, e.g. kind 2 with "abc" gives "2abc", and kind 2 with
        // no link gives "2".
        return String.valueOf(kind) + linkUrl;
    }

    public ResourceUri getLink() {
        // Returns null for an empty link, so callers must check the result before using it.
        if (StringUtils.isNotEmpty(linkUrl)) {
            return new ResourceUri(linkUrl);
        }
        return null;
    }

    /**
     * Sorts newest first. Equal times give 0. A null
     * time throws NullPointerException.
     */
    @Override
    public int compareTo(FeedPost another) {
        return another.getTime().compareTo(time);
    }
}
