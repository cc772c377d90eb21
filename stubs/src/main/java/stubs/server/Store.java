/*
 * Stand-in for the app's own backend server (which can't be had): its in-memory data store.
 *
 * Holds the organisation objects by id, and collections of JSON objects (each with an "id") keyed by
 * "<orgId>/<path>", where <path> is the organisation-relative resource path of the URL, e.g.
 * "users" or "features/<featureId>/blogs" (see key()). It is seeded from dataDir/seed.json at start
 * and never written back to disk; uploaded files are kept in memory too.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Newest first: by updated_at, then by id (numeric ids compare as numbers). */
    public static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparing((JsonObject o) -> str(o, "updated_at"))
                    .thenComparing((a, b) -> compareIds(str(a, "id"), str(b, "id"))).reversed();

    public final Map<String, JsonObject> organisations = new LinkedHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Called with the collection key and the item after each insert (e.g. to push it to live subscribers). */
    public final List<java.util.function.BiConsumer<String, JsonObject>> inserted = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> collections = new HashMap<>();
    private String platformId = "1";
    private long nextId = 1;
    private long lastMillis;

    /** Collection key for an organisation, an optional feature ("" or null = organisation scope) and a resource path. */
    public static String key(String orgId, String featureId, String resource) {
        boolean org = featureId == null || featureId.isEmpty();
        return orgId + "/" + (org ? "" : "features/" + featureId + "/") + resource;
    }

    /** Loads seed.json, replacing every "{{BASE}}" with the server's base URL first. */
    void load(Path seedFile, String baseUrl) throws IOException {
        String text = Files.readString(seedFile).replace("{{BASE}}", baseUrl);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        if (seed.has("platform_id")) platformId = seed.get("platform_id").getAsString();
        for (JsonElement o : array(seed, "organisations")) organisations.put(str(o.getAsJsonObject(), "id"), o.getAsJsonObject());
        for (JsonElement u : array(seed, "users")) {
            JsonObject user = u.getAsJsonObject();
            String only = str(user, "organisation_id");
            for (String org : organisations.keySet())
                if (only.isEmpty() || only.equals(org)) insert(org + "/users", user.deepCopy(), true);
        }
        if (seed.has("collections"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("collections").entrySet()) {
                collection(e.getKey());
                for (JsonElement item : e.getValue().getAsJsonArray()) insert(e.getKey(), item.getAsJsonObject(), true);
            }
    }

    public String platformId() { return platformId; }

    public boolean has(String key) { return collections.containsKey(key); }

    /** The collection under key, created empty if absent. Iteration order is insertion order. */
    public LinkedHashMap<String, JsonObject> collection(String key) {
        return collections.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    public JsonObject get(String key, String id) {
        LinkedHashMap<String, JsonObject> c = collections.get(key);
        return c == null ? null : c.get(id);
    }

    /** Adds item with a new id (or its own id when keepId and it has one), stamping created_at/updated_at. */
    public JsonObject insert(String key, JsonObject item, boolean keepId) {
        String id = keepId && item.has("id") && !item.get("id").isJsonNull() ? item.get("id").getAsString() : String.valueOf(nextId);
        if (id.matches("\\d{1,17}")) nextId = Math.max(nextId, Long.parseLong(id) + 1);
        item.addProperty("id", id);
        String now = now();
        if (!item.has("created_at")) item.addProperty("created_at", now);
        if (!item.has("updated_at")) item.addProperty("updated_at", now);
        collection(key).put(id, item);
        for (var listener : inserted) listener.accept(key, item);
        return item;
    }

    /** Merges fields into the stored item (id kept) and bumps updated_at; null if no such item. */
    public JsonObject update(String key, String id, JsonObject fields) {
        JsonObject item = get(key, id);
        if (item == null) return null;
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) if (!e.getKey().equals("id")) item.add(e.getKey(), e.getValue());
        item.addProperty("updated_at", now());
        return item;
    }

    public JsonObject remove(String key, String id) {
        LinkedHashMap<String, JsonObject> c = collections.get(key);
        return c == null ? null : c.remove(id);
    }

    public JsonArray page(String key, boolean drafts, String before, String after, int size) {
        return page(key, drafts, before, after, size, o -> true);
    }

    /**
     * One page of the published (or draft) items that pass the filter, newest first. before/after are
     * cursors: an item id of the collection, an updated_at time, or epoch seconds/millis; blank means
     * no bound. "before" keeps older items, "after" newer ones.
     */
    public JsonArray page(String key, boolean drafts, String before, String after, int size, java.util.function.Predicate<JsonObject> filter) {
        JsonObject b = cursor(key, before), a = cursor(key, after);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : collection(key).values())
            if (isDraft(o) == drafts && filter.test(o) && (b == null || NEWEST_FIRST.compare(o, b) > 0) && (a == null || NEWEST_FIRST.compare(o, a) < 0))
                items.add(o);
        items.sort(NEWEST_FIRST);
        JsonArray out = new JsonArray();
        // With only "after" the page nearest the cursor is wanted, i.e. the oldest of the newer items.
        int from = b == null && a != null ? Math.max(0, items.size() - size) : 0;
        for (int i = from; i < Math.min(items.size(), from + size); i++) out.add(items.get(i));
        return out;
    }

    private JsonObject cursor(String key, String value) {
        if (value == null || value.isBlank()) return null;
        JsonObject item = get(key, value);
        if (item != null) return item;
        String time = value;
        if (value.matches("\\d{9,}")) {
            long n = Long.parseLong(value);
            time = TIME.format(Instant.ofEpochMilli(value.length() >= 12 ? n : n * 1000));
        }
        JsonObject c = new JsonObject();
        c.addProperty("updated_at", time);
        c.addProperty("id", "");
        return c;
    }

    static boolean isDraft(JsonObject o) {
        for (String f : new String[]{"published", "is_published"})
            if (o.has(f) && o.get(f).isJsonPrimitive() && o.get(f).getAsString().matches("false|0")) return true;
        return false;
    }

    /** Strictly increasing timestamps, so creation order is also updated_at order. */
    public synchronized String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return TIME.format(Instant.ofEpochMilli(lastMillis));
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray array(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static int compareIds(String a, String b) {
        if (a.matches("\\d{1,18}") && b.matches("\\d{1,18}")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return a.compareTo(b);
    }
}
