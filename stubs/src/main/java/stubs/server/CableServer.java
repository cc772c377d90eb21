/*
 * Stand-in for the app's own backend server (which can't be had): its one ActionCable endpoint
 * (the setting plato.cable_url), serving the lounge live wall and chats.
 *
 * A minimal WebSocket server (RFC 6455 over a plain ServerSocket on 127.0.0.1, since the JDK
 * HttpServer can't hand over a connection) speaking ActionCable's JSON protocol: a connection at
 * /cable?uid=<userId>&token=<authentication_token> of a stored user gets {"type":"welcome"}; a
 * {"command":"subscribe","identifier":..} is confirmed or rejected ({"type":"confirm_subscription"|
 * "reject_subscription"}), and broadcasts go out as {"identifier":..,"message":..} to every matching
 * subscription. Channels:
 *   TimelineChannel(feature_id)          every post stored in features/<feature_id>/posts (its id also as "identity")
 *   ConversationChannel(conversation_id) members only; each message posted to the conversation, as a JSON string
 * It starts on first use: of(server).url() is the setting plato.cable_url.
 */
package stubs.server;

import com.google.gson.JsonElement;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CableServer {
    private static final Map<StubServer, CableServer> CABLES = new WeakHashMap<>();
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final Pattern POSTS = Pattern.compile("[^/]+/features/([^/]+)/posts");

    private final StubServer server;
    private final ServerSocket socket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    private CableServer(StubServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "stub-cable");
        accept.setDaemon(true);
        accept.start();
        server.store().inserted.add((key, item) -> {
            Matcher m = POSTS.matcher(key);
            if (!m.matches()) return;
            // The app reads a post's id as "identity".
            JsonObject post = item.deepCopy();
            if (!post.has("identity")) post.add("identity", post.get("id"));
            broadcast(server, "TimelineChannel", "feature_id", m.group(1), post);
        });
    }

    /** The server's cable, started now if it isn't yet. */
    public static synchronized CableServer of(StubServer server) {
        return CABLES.computeIfAbsent(server, s -> {
            try {
                return new CableServer(s);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** Sends message to the subscribers of the channel whose identifier has these params; no-op if the cable never started. */
    static void broadcast(StubServer server, String channel, String param, String value, JsonElement message) {
        CableServer cable;
        synchronized (CableServer.class) { cable = CABLES.get(server); }
        if (cable == null) return;
        for (Connection c : cable.connections)
            for (String identifier : c.subscriptions) {
                JsonObject id = JsonParser.parseString(identifier).getAsJsonObject();
                if (channel.equals(Store.str(id, "channel")) && value.equals(Store.str(id, param))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("identifier", identifier);
                    out.add("message", message);
                    c.send(out.toString());
                }
            }
    }

    /** How many channel subscriptions the open connections hold. */
    public int subscriptions() {
        int n = 0;
        for (Connection c : connections) n += c.subscriptions.size();
        return n;
    }

    public String url() { return "ws://127.0.0.1:" + socket.getLocalPort() + "/cable"; }

    public void stop() {
        synchronized (CableServer.class) { CABLES.remove(server); }
        try { socket.close(); } catch (IOException ignored) { /* closing */ }
        for (Connection c : connections) c.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "stub-cable-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Map<String, String> headers = new HashMap<>();
            String target = readHandshake(in, headers);
            Map<String, String> query = new HashMap<>();
            int q = target.indexOf('?');
            if (q >= 0) for (String kv : target.substring(q + 1).split("&")) {
                String[] p = kv.split("=", 2);
                query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            JsonObject user = user(query.get("uid"), query.get("token"));
            String key = headers.get("sec-websocket-key");
            // A connection that is refused gets an HTTP 401 here, before any upgrade. ActionCable
            // instead upgrades the socket first, and then closes it when its connect step refuses
            // the user.
            if (user == null || key == null || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            // No Sec-WebSocket-Protocol header is sent back. ActionCable answers with the
            // actioncable-v1-json subprotocol when the client offers it.
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Connection c = new Connection(s, out, Store.str(user, "id"));
            connections.add(c);
            try {
                // This welcome is the only message the stub sends unprompted. It never sends the
                // periodic ping messages that ActionCable sends to keep a connection alive.
                c.send("{\"type\":\"welcome\"}");
                for (String text; (text = c.read(new DataInputStream(in))) != null; ) command(c, text);
            } finally {
                connections.remove(c);
            }
        } catch (Exception e) {
            // connection gone
        }
    }

    private JsonObject user(String uid, String token) {
        if (uid == null || token == null) return null;
        synchronized (server.store()) {
            for (String org : server.store().organisations.keySet()) {
                JsonObject u = server.store().get(org + "/users", uid);
                if (u != null && token.equals(Store.str(u, "authentication_token"))) return u;
            }
        }
        return null;
    }

    private void command(Connection c, String text) {
        JsonObject cmd = JsonParser.parseString(text).getAsJsonObject();
        String identifier = Store.str(cmd, "identifier");
        switch (Store.str(cmd, "command")) {
            case "subscribe" -> {
                JsonObject id = JsonParser.parseString(identifier).getAsJsonObject();
                boolean ok;
                synchronized (server.store()) { ok = "TimelineChannel".equals(Store.str(id, "channel")) || ChatRoutes.canSubscribe(server, c.userId, id); }
                if (ok) c.subscriptions.add(identifier);
                JsonObject reply = new JsonObject();
                reply.addProperty("identifier", identifier);
                reply.addProperty("type", ok ? "confirm_subscription" : "reject_subscription");
                c.send(reply.toString());
            }
            case "unsubscribe" -> c.subscriptions.remove(identifier);
            default -> { /* channel actions: none */ }
        }
    }

    private static String readHandshake(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        List<String> lines = new ArrayList<>();
        for (int b; (b = in.read()) >= 0; ) {
            if (b == '\n') {
                String l = line.toString(StandardCharsets.ISO_8859_1).trim();
                line.reset();
                if (l.isEmpty()) break;
                lines.add(l);
            } else {
                line.write(b);
            }
        }
        for (String l : lines.subList(Math.min(1, lines.size()), lines.size())) {
            int colon = l.indexOf(':');
            if (colon > 0) headers.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
        }
        String[] request = lines.isEmpty() ? new String[0] : lines.get(0).split(" ");
        return request.length > 1 ? request[1] : "";
    }

    /** One open WebSocket: frames in (masked, from the client) and out (unmasked). */
    private static final class Connection {
        final Socket socket;
        final OutputStream out;
        final String userId;
        final Set<String> subscriptions = new CopyOnWriteArraySet<>();

        Connection(Socket socket, OutputStream out, String userId) {
            this.socket = socket;
            this.out = out;
            this.userId = userId;
        }

        /** The next text message, or null once the client closes. Answers pings. */
        String read(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] data = new byte[(int) len];
                in.readFully(data);
                for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    frame(8, data);
                    return null;
                } else if (opcode == 9) {
                    frame(10, data);
                } else if (opcode == 0 || opcode == 1) {
                    message.write(data);
                    if ((b0 & 0x80) != 0) return message.toString(StandardCharsets.UTF_8);
                }
            }
        }

        void send(String text) {
            try {
                frame(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        synchronized void frame(int opcode, byte[] data) throws IOException {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) data.length >> (8 * i)) & 0xff);
            }
            out.write(data);
            out.flush();
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { /* closing */ }
        }
    }
}
