/*
 * Stand-in for the app's own backend server (which can't be had): one parsed HTTP request.
 *
 * Gives handlers the method, the path placeholders of the matched route, the query parameters (and
 * the filters they make on a collection), and the body as one JSON object whether it came as JSON,
 * form-urlencoded or multipart fields. Rails-style field names nest ("user[first_name]" ->
 * {"user":{"first_name":..}}, "ids[]" -> array); files in a multipart body are kept in the store's
 * uploads and the field gets their {base}/media/ URL.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Request {
    public final HttpExchange exchange;
    public final String method;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    /** Every query parameter as sent, repeated names ("group_id[]=1&group_id[]=2") included. */
    private final List<String[]> pairs = new ArrayList<>();
    public final JsonObject body;
    private final StubServer server;

    Request(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) if (!kv.isEmpty()) {
            String[] p = kv.split("=", 2);
            query.put(decode(p[0]), p.length > 1 ? decode(p[1]) : "");
            pairs.add(new String[]{decode(p[0]), p.length > 1 ? decode(p[1]) : ""});
        }
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String ctype = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")), type = ctype.toLowerCase();
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) body = multipart(bytes, ctype);
        else if (type.contains("json") || text.trim().startsWith("{") || text.trim().startsWith("[")) body = json(text);
        else body = form(text);
    }

    /** Placeholder value of the matched route, e.g. param("org") or param("id"). */
    public String param(String name) { return params.get(name); }

    public String query(String name, String fallback) { return query.getOrDefault(name, fallback); }

    public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

    /**
     * The query's filters on a collection's items: a parameter ("name" or "name[]", repeated for
     * several values) that names a field of the items keeps those whose field has one of its values.
     */
    public Predicate<JsonObject> filters(Collection<JsonObject> items) {
        Map<String, List<String>> wanted = new HashMap<>();
        for (String[] p : pairs) {
            String field = p[0].replaceFirst("\\[]$", "");
            if (!p[1].isEmpty() && items.stream().anyMatch(o -> o.has(field))) wanted.computeIfAbsent(field, k -> new ArrayList<>()).add(p[1]);
        }
        return o -> wanted.entrySet().stream().allMatch(e -> e.getValue().contains(Store.str(o, e.getKey())));
    }

    /** The user named by the Authorization header, if its token matches; else null. */
    public JsonObject currentUser() { return server.currentUser(this); }

    private static JsonObject json(String text) {
        if (text.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (e.isJsonObject()) return e.getAsJsonObject();
        JsonObject o = new JsonObject();
        o.add("data", e);
        return o;
    }

    private static JsonObject form(String text) {
        JsonObject o = new JsonObject();
        for (String kv : text.split("&")) if (!kv.isEmpty()) {
            String[] p = kv.split("=", 2);
            put(o, decode(p[0]), value(p.length > 1 ? decode(p[1]) : ""));
        }
        return o;
    }

    private JsonObject multipart(byte[] bytes, String type) {
        JsonObject o = new JsonObject();
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(bytes, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2; // skip CRLF (or "--" at the end)
            int next = indexOf(bytes, sep, start);
            if (next < 0) break;
            String part = new String(bytes, start, Math.max(0, next - start), StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] data = Arrays.copyOfRange(bytes, start + split + 4, Math.max(start + split + 4, next - 2));
                if (headers.matches("(?is).*filename=\"[^\"]+\".*")) {
                    String file = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^A-Za-z0-9._-]", "_");
                    String stored = "upload_" + server.store().now().replaceAll("\\D", "") + "_" + file;
                    server.store().uploads.put(stored, data);
                    put(o, name, new JsonPrimitive(server.baseUrl() + "/media/" + stored));
                } else {
                    put(o, name, value(new String(data, StandardCharsets.UTF_8)));
                }
            }
            at = next;
        }
        return o;
    }

    /** Puts a form field into o, nesting "a[b]" and appending "a[]". */
    private static void put(JsonObject o, String name, JsonElement value) {
        int open = name.indexOf('['), close = name.indexOf(']', open + 1);
        if (open <= 0 || close < 0) { o.add(name, value); return; }
        String head = name.substring(0, open), inner = name.substring(open + 1, close), rest = name.substring(close + 1);
        if (inner.isEmpty()) {
            if (!(o.get(head) instanceof JsonArray)) o.add(head, new JsonArray());
            o.getAsJsonArray(head).add(value);
        } else {
            if (!(o.get(head) instanceof JsonObject)) o.add(head, new JsonObject());
            put(o.getAsJsonObject(head), inner + rest, value);
        }
    }

    /** Field text as JSON: object/array text is parsed (the app sends nested values as JSON text). */
    private static JsonElement value(String s) {
        String t = s.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            try { return JsonParser.parseString(t); } catch (RuntimeException ignored) { /* plain text */ }
        }
        return new JsonPrimitive(s);
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
