/*
 * Reads one chat message from JSON, keeps the raw JSON through JsonModel, and exposes it to the
 * chat views through IMessage. Text, id and user id default to empty strings, and a missing user
 * object becomes a User built from an empty JSONObject. compareTo orders messages by time, oldest
 * first.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.components.chatkit.commons.models.IMessage;
import io.aida.plato.util.json.JsonParser;

public final class ConnectMessage extends JsonModel implements Comparable<ConnectMessage>, IMessage {

    public static final Companion Companion = new Companion();
    private static final String TYPE = "ConnectMessage";

    private final Date createdAt;
    private final String id;
    private final User user;
    private final String text;
    private final String userId;

    public ConnectMessage(JSONObject json) {
        super(json.toString());
        text = JsonParser.INSTANCE.getStringOrDefault(json, "text", "");
        // Unlike the string fields, the time gets no default here; compareTo accepts a null
        // createdAt.
        createdAt = JsonParser.INSTANCE.getDate(json, "time");
        id = JsonParser.INSTANCE.getStringOrDefault(json, "id", "");
        userId = JsonParser.INSTANCE.getStringOrDefault(json, "user_id", "");
        // User is always constructed, from the found object or the empty fallback, so getUser
        // never returns null.
        JSONObject userJson = JsonParser.INSTANCE.getObjectOrDefault(json, "user", new JSONObject());
        user = new User(userJson);
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    public final String getUserId() {
        return userId;
    }

    @Override
    public int compareTo(ConnectMessage another) {
        // Equal times, including two null times, compare as 0. Otherwise a null time sorts last
        // and the earlier time sorts first.
        if (Objects.equals(createdAt,another.createdAt)) return 0;
        if (createdAt == null) return 1;
        if (another.createdAt == null) return -1;
        // Example: 09:00 against 10:00 gives -1, so the 09:00 message sorts first. Identical times
        // never reach this line because Objects.equals catches them above.
        return createdAt.before(another.createdAt) ? -1 : 1;
    }

    public static final class Companion {

        private Companion() {}

    }
}
