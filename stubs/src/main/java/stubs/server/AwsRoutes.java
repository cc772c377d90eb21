/*
 * Stand-in for the app's own backend server and for the two Amazon services the app uploads clips with
 * (which can't be had here):
 *
 *   GET O:users/<id>/cognito_identity    (backend) the signed-in user's Cognito identity: {"identity_id", "token"};
 *                                        the identity stays the same for the user, each call issues a new token
 * and, on their own port (url(server); the app's setting plato.aws_url points the AWS SDK there):
 *   POST /cognito-identity/              Amazon Cognito Identity's JSON protocol (X-Amz-Target
 *                                        AWSCognitoIdentityService.GetCredentialsForIdentity): temporary credentials
 *                                        for an identity whose login token the backend issued
 *   PUT  /s3/<bucket>/<key>              Amazon S3 PutObject (path style; the SDK's aws-chunked streaming body is decoded),
 *                                        signed with those credentials (x-amz-security-token); answers its ETag
 *   GET  /s3/<bucket>/<key>              the stored object
 * The backend's tokens and the issued sessions are kept in the store ("aws/cognito_tokens", "aws/sessions"),
 * objects in its uploads under "s3/<bucket>/<key>". Signatures are not checked.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class AwsRoutes {
    private static final Map<StubServer, HttpServer> SERVERS = new WeakHashMap<>();

    private AwsRoutes() {}

    static void register(StubServer s) {
        s.orgRoute("GET", "users/{id}/cognito_identity", r -> {
            JsonObject user = r.currentUser();
            if (user == null || !Store.str(user, "id").equals(r.param("id"))) return new StubServer.Reply(401, new JsonObject());
            JsonObject identity = new JsonObject();
            identity.addProperty("identity_id", "ap-southeast-1:" + UUID.nameUUIDFromBytes((r.param("org") + "/" + r.param("id")).getBytes(StandardCharsets.UTF_8)));
            identity.addProperty("token", UUID.randomUUID().toString());
            s.store().insert("aws/cognito_tokens", identity.deepCopy(), false);
            return identity;
        });
    }

    /** The base URL of the server's Amazon stand-in, started now if it isn't yet. */
    public static synchronized String url(StubServer s) {
        HttpServer http = SERVERS.computeIfAbsent(s, key -> {
            try {
                HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                h.createContext("/", ex -> handle(key, ex));
                h.start();
                return h;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops the server's Amazon stand-in, if it was started. */
    public static synchronized void stop(StubServer s) {
        HttpServer http = SERVERS.remove(s);
        if (http != null) http.stop(0);
    }

    private static void handle(StubServer s, HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (Boolean.getBoolean("stubs.log")) System.err.println("aws " + method + " " + path + " " + ex.getRequestHeaders().getFirst("X-Amz-Target"));
            if (path.startsWith("/cognito-identity") && method.equals("POST")) cognito(s, ex, body);
            else if (path.startsWith("/s3/") && method.equals("PUT")) put(s, ex, path.substring(1), body);
            else if (path.startsWith("/s3/") && method.equals("GET")) {
                byte[] object = s.store().uploads.get(path.substring(1));
                send(ex, object == null ? 404 : 200, "application/octet-stream", object == null ? new byte[0] : object);
            } else send(ex, 404, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static void cognito(StubServer s, HttpExchange ex, byte[] body) throws IOException {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        if (!target.endsWith(".GetCredentialsForIdentity")) {
            error(ex, "InvalidParameterException", "not served here: " + target);
            return;
        }
        String identity = Store.str(request, "IdentityId");
        boolean known = false;
        synchronized (s.store()) {
            for (JsonObject issued : s.store().collection("aws/cognito_tokens").values())
                if (Store.str(issued, "identity_id").equals(identity) && request.get("Logins") instanceof JsonObject logins
                        && logins.entrySet().stream().anyMatch(e -> e.getValue().getAsString().equals(Store.str(issued, "token")))) known = true;
        }
        if (!known) {
            error(ex, "NotAuthorizedException", "Invalid login token.");
            return;
        }
        JsonObject credentials = new JsonObject();
        credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
        credentials.addProperty("SecretKey", UUID.randomUUID().toString());
        String session = UUID.randomUUID().toString();
        credentials.addProperty("SessionToken", session);
        credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
        JsonObject issued = new JsonObject();
        issued.addProperty("session_token", session);
        issued.addProperty("identity_id", identity);
        synchronized (s.store()) { s.store().insert("aws/sessions", issued, false); }
        JsonObject reply = new JsonObject();
        reply.addProperty("IdentityId", identity);
        reply.add("Credentials", credentials);
        send(ex, 200, "application/x-amz-json-1.1", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void put(StubServer s, HttpExchange ex, String key, byte[] body) throws IOException {
        String token = String.valueOf(ex.getRequestHeaders().getFirst("x-amz-security-token"));
        boolean signedIn;
        synchronized (s.store()) { signedIn = s.store().collection("aws/sessions").values().stream().anyMatch(o -> Store.str(o, "session_token").equals(token)); }
        if (!signedIn) {
            send(ex, 403, "application/xml", "<Error><Code>InvalidToken</Code></Error>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean chunked = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
        byte[] object = chunked ? unchunk(body) : body;
        s.store().uploads.put(key, object);
        try {
            ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(object)) + "\"");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 200, "application/xml", new byte[0]);
    }

    /** The payload of an aws-chunked body: chunks of "<hex size>;chunk-signature=..\r\n<data>\r\n" up to a 0-size one. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, at, eol - at, StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void error(HttpExchange ex, String type, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("__type", type);
        o.addProperty("message", message);
        send(ex, 400, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
