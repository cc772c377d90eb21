// Stand-in for the ActionCable Java client, com.hosopy.actioncable (not served by any registry here): only the members this app calls.
package com.hosopy.actioncable;

import com.google.gson.JsonObject;

/**
 * A channel name and its parameters; together they form the subscription identifier.
 */
public class Channel {
    private final JsonObject params = new JsonObject();

    public Channel(String channel) {
        params.addProperty("channel", channel);
    }

    public void addParam(String key, String value) {
        params.addProperty(key, value);
    }

    public void addParam(String key, Number value) {
        params.addProperty(key, value);
    }

    public void addParam(String key, Boolean value) {
        params.addProperty(key, value);
    }

    /** The identifier sent to the server: the channel and its parameters as JSON text. */
    String toIdentifier() {
        return params.toString();
    }
}
