/*
 * Keeps ConnectMessage objects in insertion order and narrows the Object-typed ArrayList lookups
 * to that type. Each override forwards to a typed helper that calls the ArrayList method through
 * super, so nothing recurses, and arguments of any other type get false or -1 without a search.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class MessageList extends ArrayList<ConnectMessage> {

    public boolean containsMessage(ConnectMessage message) {
        return super.contains(message);
    }

    public int size4() {
        return super.size();
    }


    @Override
    public final boolean contains(Object message) {
        if (message instanceof ConnectMessage)
            return containsMessage((ConnectMessage) message);
        return false;
    }

    public int indexOfMessage(ConnectMessage message) {
        return super.indexOf(message);
    }

    public int lastIndexOfMessage(ConnectMessage message) {
        return super.lastIndexOf(message);
    }


    @Override
    public final int indexOf(Object message) {
        if (message instanceof ConnectMessage)
            return indexOfMessage((ConnectMessage) message);
        return -1;
    }

    public boolean removeMessage(ConnectMessage message) {
        return super.remove(message);
    }


    // Creation time of the last message in seconds, or an empty string when there is none.
    public final String getLastTimestamp() {
        // Uses the last element by position, not the latest by time. Example: a last message
        // created at 12,345 ms gives "12", because the integer division truncates.
        if (size() > 0) {
            ConnectMessage lastMsg = get(size() - 1);
            return String.valueOf((lastMsg.getCreatedAt().getTime()) / 1000
            );
        }
        return "";
    }

    @Override
    public final int lastIndexOf(Object message) {
        if (message instanceof ConnectMessage)
            return lastIndexOfMessage((ConnectMessage) message);
        return -1;
    }


    @Override
    public final boolean remove(Object message) {
        if (message instanceof ConnectMessage)
            return removeMessage((ConnectMessage) message);
        return false;
    }

    @Override
    public final int size() {
        return size4();
    }

    public MessageList() {

    }

    /**
     * Each array element must be a JSON object; a non-object element makes checkNotNull throw and
     * stops the build part way.
     */
    public MessageList(JSONArray post) {
        for (int i = 0, length = post.length(); i < length; ++i) {
            JSONObject json = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(json);
            add(new ConnectMessage(json));
        }
    }
}
