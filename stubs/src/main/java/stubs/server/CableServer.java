/*
 * Stand-in for the app's own backend server (which can't be had): its ActionCable endpoint. The JDK
 * HttpServer can't hand over a socket for a WebSocket, so this is a small WebSocket server of its own on
 * 127.0.0.1 (ws://127.0.0.1:<port>/cable?uid=<userId>&token=<authentication_token>), speaking the
 * ActionCable JSON protocol: "welcome" on connect, subscribe commands confirmed (or rejected for an
 * unknown channel), and broadcasts as {"identifier":..,"message":..}.
 * Channels: TimelineChannel(feature_id) gets every post stored in features/<feature_id>/posts.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CableServer {
    private static final Map<StubServer, CableServer> SERVERS = new ConcurrentHashMap<>();
    private static final Pattern POSTS = Pattern.compile("[^/]+/features/([^/]+)/posts");
    private static final Set<String> CHANNELS = Set.of("TimelineChannel");

    private final Store store;
    private final ServerSocket socket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    private CableServer(Store store) throws IOException {
        this.store = store;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "stub-cable");
        accept.setDaemon(true);
        accept.start();
        store.inserted.add((key, item) -> {
            Matcher m = POSTS.matcher(key);
            if (!m.matches()) return;
            // The app reads a post's id as "identity".
            JsonObject post = item.deepCopy();
            if (!post.has("identity")) post.add("identity", post.get("id"));
            broadcast("TimelineChannel", "feature_id", m.group(1), post);
        });
    }

    /** Starts the cable endpoint of the server (once). */
    static CableServer start(StubServer server) {
        return SERVERS.computeIfAbsent(server, s -> {
            try {
                return new CableServer(s.store());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The cable endpoint of the server, e.g. for the setting plato.cable_url. */
    public static String url(StubServer server) {
        return "ws://127.0.0.1:" + start(server).socket.getLocalPort() + "/cable";
    }

    /** The subscriptions confirmed so far on the server's connections (a test waits for the app to subscribe). */
    public static int subscriptions(StubServer server) {
        int n = 0;
        for (Connection c : start(server).connections) n += c.identifiers.size();
        return n;
    }

    /** Sends message to every subscription of the channel whose param has the value. */
    public void broadcast(String channel, String param, String value, JsonObject message) {
        for (Connection c : connections)
            for (String identifier : c.identifiers) {
                JsonObject id = JsonParser.parseString(identifier).getAsJsonObject();
                if (!channel.equals(Store.str(id, "channel")) || !value.equals(Store.str(id, param))) continue;
                JsonObject out = new JsonObject();
                out.addProperty("identifier", identifier);
                out.add("message", message);
                c.send(out.toString());
            }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "stub-cable-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            Map<String, String> headers = new HashMap<>();
            String requestLine = line(in);
            for (String l; !(l = line(in)).isEmpty(); ) {
                int colon = l.indexOf(':');
                if (colon > 0) headers.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
            }
            if (!authorised(requestLine) || !headers.containsKey("sec-websocket-key")) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Connection c = new Connection(out);
            connections.add(c);
            try {
                c.send("{\"type\":\"welcome\"}");
                while (true) {
                    int b0 = in.read(), b1 = in.read();
                    if (b0 < 0 || b1 < 0) return;
                    long length = b1 & 0x7f;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0f;
                    if (opcode == 8) {
                        c.frame(8, new byte[0]);
                        return;
                    }
                    if (opcode == 9) c.frame(10, payload);
                    if (opcode == 1) command(c, new String(payload, StandardCharsets.UTF_8));
                }
            } finally {
                connections.remove(c);
            }
        } catch (Exception e) {
            // client gone
        }
    }

    /** The uid and token of the request line name a stored user. */
    private boolean authorised(String requestLine) {
        Matcher m = Pattern.compile("[?&]uid=([^& ]+)&token=([^& ]+)").matcher(requestLine);
        if (!m.find()) return false;
        String uid = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8), token = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
        synchronized (store) {
            for (String org : store.organisations.keySet()) {
                JsonObject user = store.get(org + "/users", uid);
                if (user != null && token.equals(Store.str(user, "authentication_token"))) return true;
            }
        }
        return false;
    }

    private void command(Connection c, String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        String command = Store.str(json, "command"), identifier = Store.str(json, "identifier");
        JsonObject reply = new JsonObject();
        reply.addProperty("identifier", identifier);
        if (command.equals("subscribe")) {
            boolean known = CHANNELS.contains(Store.str(JsonParser.parseString(identifier).getAsJsonObject(), "channel"));
            if (known) c.identifiers.add(identifier);
            reply.addProperty("type", known ? "confirm_subscription" : "reject_subscription");
            c.send(reply.toString());
        } else if (command.equals("unsubscribe")) {
            c.identifiers.remove(identifier);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) if (b != '\r') bytes.write(b);
        return bytes.toString(StandardCharsets.US_ASCII);
    }

    private static final class Connection {
        final List<String> identifiers = new CopyOnWriteArrayList<>();
        private final OutputStream out;

        Connection(OutputStream out) { this.out = out; }

        void send(String text) { frame(1, text.getBytes(StandardCharsets.UTF_8)); }

        synchronized void frame(int opcode, byte[] payload) {
            try {
                out.write(0x80 | opcode);
                if (payload.length < 126) out.write(payload.length);
                else if (payload.length < 65536) { out.write(126); out.write(payload.length >> 8); out.write(payload.length & 0xff); }
                else { out.write(127); for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff); }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                // client gone
            }
        }
    }
}
