// Stand-in for the ActionCable Java client, com.hosopy.actioncable (not served by any registry here): only the members this app calls.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A subscription to one channel of a consumer. The callbacks run on the connection's thread.
 */
public class Subscription {
    public interface ConnectedCallback {
        void call();
    }

    public interface DisconnectedCallback {
        void call();
    }

    public interface RejectedCallback {
        void call();
    }

    public interface ReceivedCallback {
        void call(JsonElement data);
    }

    public interface FailedCallback {
        void call(ActionCableException e);
    }

    private final Consumer consumer;
    private final String identifier;

    private ConnectedCallback onConnected;
    private DisconnectedCallback onDisconnected;
    private RejectedCallback onRejected;
    private ReceivedCallback onReceived;
    private FailedCallback onFailed;

    Subscription(Consumer consumer, Channel channel) {
        this.consumer = consumer;
        this.identifier = channel.toIdentifier();
    }

    public String getIdentifier() {
        return identifier;
    }

    public Subscription onConnected(ConnectedCallback callback) {
        onConnected = callback;
        return this;
    }

    public Subscription onDisconnected(DisconnectedCallback callback) {
        onDisconnected = callback;
        return this;
    }

    public Subscription onRejected(RejectedCallback callback) {
        onRejected = callback;
        return this;
    }

    public Subscription onReceived(ReceivedCallback callback) {
        onReceived = callback;
        return this;
    }

    public Subscription onFailed(FailedCallback callback) {
        onFailed = callback;
        return this;
    }

    /** Calls the channel's action on the server. */
    public void perform(String action) {
        perform(action, new JsonObject());
    }

    public void perform(String action, JsonObject params) {
        JsonObject data = params.deepCopy();
        data.addProperty("action", action);
        consumer.send("message", identifier, data.toString());
    }

    void notifyConnected() {
        ConnectedCallback callback = onConnected;
        if (callback != null) callback.call();
    }

    void notifyDisconnected() {
        DisconnectedCallback callback = onDisconnected;
        if (callback != null) callback.call();
    }

    void notifyRejected() {
        RejectedCallback callback = onRejected;
        if (callback != null) callback.call();
    }

    void notifyReceived(JsonElement data) {
        ReceivedCallback callback = onReceived;
        if (callback != null) callback.call(data);
    }

    void notifyFailed(ActionCableException e) {
        FailedCallback callback = onFailed;
        if (callback != null) callback.call(e);
    }
}
