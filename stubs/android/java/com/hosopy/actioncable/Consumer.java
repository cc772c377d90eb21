// Stand-in for the ActionCable Java client, com.hosopy.actioncable (not served by any registry here): only the members this app calls.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket connection to an ActionCable server, speaking its JSON protocol: it sends
 * subscribe / unsubscribe / message commands whose identifier is the channel JSON, and hands
 * confirmations, rejections and messages to the matching subscriptions.
 */
public class Consumer {
    public static class Options {
        /** Reconnect (with growing delays, up to 30 attempts) when the connection fails or drops. */
        public boolean reconnection = true;
    }

    private static final int RECONNECTION_MAX_ATTEMPTS = 30;
    private static final int RECONNECTION_DELAY_SECONDS = 3;
    private static final int RECONNECTION_DELAY_MAX_SECONDS = 30;
    private static OkHttpClient sharedClient;

    private final URI uri;
    private final Options options;
    private final Subscriptions subscriptions = new Subscriptions(this);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ActionCable-reconnect");
        thread.setDaemon(true);
        return thread;
    });

    private WebSocket webSocket;
    private boolean open;
    private boolean explicitlyClosed;
    private int attempts;

    Consumer(URI uri, Options options) {
        this.uri = uri;
        this.options = options;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public synchronized void connect() {
        explicitlyClosed = false;
        if (webSocket != null) return;
        String url = uri.toString();
        if (url.startsWith("ws://")) url = "http://" + url.substring(5);
        else if (url.startsWith("wss://")) url = "https://" + url.substring(6);
        Request request = new Request.Builder().url(url).build();
        webSocket = client().newWebSocket(request, new Listener());
    }

    public synchronized void disconnect() {
        explicitlyClosed = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    private static synchronized OkHttpClient client() {
        if (sharedClient == null) sharedClient = new OkHttpClient();
        return sharedClient;
    }

    /** Sends a command when the connection is open; commands before that are sent on open. */
    synchronized void send(String command, String identifier, String data) {
        if (!open || webSocket == null) return;
        JsonObject json = new JsonObject();
        json.addProperty("command", command);
        json.addProperty("identifier", identifier);
        if (data != null) json.addProperty("data", data);
        webSocket.send(json.toString());
    }

    private synchronized void onOpen(WebSocket socket) {
        if (socket != webSocket) return;
        open = true;
        attempts = 0;
        for (Subscription subscription : subscriptions.all()) {
            send("subscribe", subscription.getIdentifier(), null);
        }
    }

    private void onMessage(String text) {
        JsonObject json;
        try {
            json = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        JsonElement type = json.get("type");
        JsonElement identifier = json.get("identifier");
        String typeName = type != null && type.isJsonPrimitive() ? type.getAsString() : null;
        if ("welcome".equals(typeName) || "ping".equals(typeName)) return;
        if (identifier == null || !identifier.isJsonPrimitive()) return;
        for (Subscription subscription : subscriptions.find(identifier.getAsString())) {
            if ("confirm_subscription".equals(typeName)) {
                subscription.notifyConnected();
            } else if ("reject_subscription".equals(typeName)) {
                subscriptions.forget(subscription);
                subscription.notifyRejected();
            } else if (json.has("message")) {
                subscription.notifyReceived(json.get("message"));
            }
        }
    }

    private void onClosed(WebSocket socket, Exception failure) {
        boolean reconnect;
        synchronized (this) {
            if (socket != webSocket) return;
            webSocket = null;
            open = false;
            reconnect = !explicitlyClosed && options.reconnection && attempts < RECONNECTION_MAX_ATTEMPTS;
        }
        for (Subscription subscription : subscriptions.all()) {
            if (failure != null) subscription.notifyFailed(new ActionCableException(failure));
            else subscription.notifyDisconnected();
        }
        if (reconnect) {
            long delay;
            synchronized (this) {
                attempts++;
                delay = Math.min((long) RECONNECTION_DELAY_SECONDS * attempts, RECONNECTION_DELAY_MAX_SECONDS);
            }
            scheduler.schedule(() -> {
                synchronized (Consumer.this) {
                    if (!explicitlyClosed) connect();
                }
            }, delay, TimeUnit.SECONDS);
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Consumer.this.onOpen(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Consumer.this.onMessage(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Consumer.this.onClosed(webSocket, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Consumer.this.onClosed(webSocket, t instanceof Exception ? (Exception) t : new Exception(t));
        }
    }
}
