/*
 * Stand-in for the app's own backend server (which can't be had): a small HTTP server on 127.0.0.1
 * (plain JDK HttpServer) that answers the URLs the app calls under {base} = http://127.0.0.1:<port>/api
 * from the in-memory Store seeded from dataDir/seed.json, then from each dataDir/seed-<area>.json (their users
 * and collections). It never answers canned replies: GETs answer
 * what the store holds, and writes change it.
 *
 * Requests go first to the explicit routes (route()/orgRoute(); patterns relative to {base}/ without
 * ".json", with {name} placeholders), then to generic collection handlers for any organisation-scoped
 * path {base}/platforms/{p}/domains/{d}/organisations/{o}/<path>[.json]:
 *   GET  <res>/published | <res>/drafts  one page (before, after, page_size|count), newest first; a query
 *                                       parameter that names a field of the items filters on it (Request.filters)
 *   GET  <res>                           the whole collection (empty array if none)
 *   GET  <res>/<id>                      one item (404 if the collection exists but lacks it)
 *   POST <res>                           create (new id, created_at, updated_at)
 *   POST|PUT|PATCH <res>/<id>            merge the fields into the item;  DELETE <res>/<id> removes it
 * Feature-scoped paths are the same with <path> = features/<featureId>/<res>. Media: GET {base}/media/<name>.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** A route handler: returns a Reply, a Gson-serialisable value (answered with 200), or null (404). */
    public interface Handler { Object handle(Request request) throws Exception; }

    public record Reply(int status, Object body) {}

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

    /** Route prefix of the organisation-scoped URLs; its placeholders are platform, domain and org. */
    public static final String ORG = "platforms/{platform}/domains/{domain}/organisations/{org}";
    private static final Pattern AUTH = Pattern.compile("U:([^:\"]+):([^\"]+)");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "html", "text/html; charset=utf-8", "json", "application/json",
            "pdf", "application/pdf", "mp4", "video/mp4");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Route> routes = new ArrayList<>();
    private final Store store = new Store();
    private final Path mediaDir;
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port, Path dataDir) throws IOException {
        mediaDir = dataDir.resolve("media").toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        store.load(dataDir.resolve("seed.json"), baseUrl());
        try (var more = Files.list(dataDir)) {
            for (Path p : more.filter(f -> f.getFileName().toString().matches("seed-.+\\.json")).sorted().toList()) store.load(p, baseUrl());
        }
        registerDefaults();
    }

    /** Binds 127.0.0.1:port (0 = a free port), seeds the store from dataDir/seed.json, and starts serving. */
    public static StubServer start(int port, Path dataDir) {
        try {
            StubServer server = new StubServer(port, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api"; }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a route; pattern is relative to {base}/ without ".json", e.g. "authors/{id}". Routes added later are tried first. */
    public void route(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
        while (m.find()) names.add(m.group(1));
        String regex = Arrays.stream(pattern.split("\\{\\w+}", -1)).map(Pattern::quote).reduce((a, b) -> a + "([^/]+)" + b).orElse("");
        routes.add(0, new Route(method.toUpperCase(), Pattern.compile(regex), names, handler));
    }

    /** Adds a route relative to the organisation URL, e.g. orgRoute("GET", "users/{id}/user", h). */
    public void orgRoute(String method, String pattern, Handler handler) { route(method, ORG + "/" + pattern, handler); }

    /** The user named by "Authorization: Token token="U:<userId>:<authentication_token>"" if the token matches, else null. */
    public JsonObject currentUser(Request r) {
        Matcher m = AUTH.matcher(String.valueOf(r.header("Authorization")));
        if (!m.find()) return null;
        List<String> orgs = r.param("org") != null ? List.of(r.param("org")) : new ArrayList<>(store.organisations.keySet());
        for (String org : orgs) {
            JsonObject user = store.get(org + "/users", m.group(1));
            if (user != null && m.group(2).equals(Store.str(user, "authentication_token"))) return user;
        }
        return null;
    }

    private void registerDefaults() {
        route("GET", ORG, r -> store.organisations.get(r.param("org")));
        orgRoute("GET", "users/{id}", r -> userView(r));
        orgRoute("GET", "users/{id}/user", r -> userView(r));
        orgRoute("POST", "users/{id}/logout", r -> new JsonObject());
        orgRoute("POST", "analytics", r -> {
            store.insert(Store.key(r.param("org"), "", "analytics"), r.body, false);
            return new JsonObject();
        });
        LoginRoutes.register(this);
        LiveRoutes.register(this);
        TimelineRoutes.register(this);
        ContentRoutes.register(this);
        ChatRoutes.register(this);
        InfoRoutes.register(this);
        GameRoutes.register(this);
        AgendaRoutes.register(this);
        TicketRoutes.register(this);
        WorkforceRoutes.register(this);
        AwsRoutes.register(this);
    }

    /** The stored user; its authentication_token only goes to that user. */
    private Object userView(Request r) {
        JsonObject user = store.get(Store.key(r.param("org"), "", "users"), r.param("id"));
        if (user == null) return null;
        JsonObject me = currentUser(r);
        if (me != null && Store.str(me, "id").equals(Store.str(user, "id"))) return user;
        JsonObject copy = user.deepCopy();
        copy.remove("authentication_token");
        return copy;
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Object result;
            if (path.startsWith("/api/media/") && ex.getRequestMethod().equalsIgnoreCase("GET")) {
                media(ex, path.substring("/api/media/".length()));
                return;
            } else if (path.startsWith("/api/")) {
                String rel = path.substring("/api/".length()).replaceAll("/+$", "").replaceAll("\\.json$", "");
                Request request = new Request(this, ex);
                synchronized (store) { result = dispatch(request, rel); }
            } else {
                result = null;
            }
            Reply reply = result instanceof Reply rep ? rep : result == null ? new Reply(404, error("not found")) : new Reply(200, result);
            if (Boolean.getBoolean("stubs.log")) System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
            send(ex, reply.status(), "application/json; charset=utf-8", gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", gson.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) { /* client gone */ }
        }
    }

    private Object dispatch(Request r, String rel) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(rel);
            if (!route.method().equals(r.method) || !m.matches()) continue;
            for (int i = 0; i < route.names().size(); i++) r.params.put(route.names().get(i), m.group(i + 1));
            return route.handler().handle(r);
        }
        Matcher m = Pattern.compile("platforms/([^/]+)/domains/([^/]+)/organisations/([^/]+)/(.+)").matcher(rel);
        if (!m.matches()) return null;
        r.params.put("platform", m.group(1));
        r.params.put("domain", m.group(2));
        r.params.put("org", m.group(3));
        return generic(r, m.group(3), m.group(4));
    }

    /** The generic collection handlers (see the comment at the top). */
    private Object generic(Request r, String org, String path) {
        int slash = path.lastIndexOf('/');
        String last = path.substring(slash + 1), full = org + "/" + path;
        String parent = slash < 0 ? null : org + "/" + path.substring(0, slash);
        boolean item = parent != null && store.has(parent) && !store.has(full);
        switch (r.method) {
            case "GET":
                if (parent != null && (last.equals("published") || last.equals("drafts"))) {
                    String asked = r.query("page_size", r.query("count", ""));
                    int size = asked.matches("\\d+") ? Integer.parseInt(asked) : 20;
                    return store.page(parent, last.equals("drafts"), r.query("before", ""), r.query("after", ""), size, r.filters(store.collection(parent).values()));
                }
                if (item) return store.get(parent, last);
                JsonArray all = new JsonArray();
                if (store.has(full)) store.collection(full).values().forEach(all::add);
                return all;
            case "POST":
                return item ? store.update(parent, last, r.body) : store.insert(full, r.body, false);
            case "PUT":
            case "PATCH":
                return item ? store.update(parent, last, r.body) : null;
            case "DELETE":
                return item ? store.remove(parent, last) : null;
            default:
                return new Reply(405, error("method not allowed"));
        }
    }

    private void media(HttpExchange ex, String name) throws IOException {
        byte[] bytes = store.uploads.get(name);
        Path file = mediaDir.resolve(name).normalize();
        if (bytes == null && file.startsWith(mediaDir) && Files.isRegularFile(file)) bytes = Files.readAllBytes(file);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        o.add("errors", errors);
        return o;
    }

    /** Args: [port (default 3000)] [dataDir (default stubs/data)]. Prints the base URL and the cable URL, and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = start(port, dataDir);
        System.out.println(server.baseUrl());
        System.out.println(CableServer.of(server).url());
        Thread.currentThread().join();
    }
}
