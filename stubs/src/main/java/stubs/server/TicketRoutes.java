/*
 * Stand-in for the ticket master endpoints of the app's backend server (which can't be had): staff
 * (author) sign-in and their organisations, tickets newer than a time, ticket logs newer than a marker
 * from other devices, and the bulk upload of check-in logs. Authors live in each organisation's
 * "authors" collection, tickets and logs in its "tickets" and "ticket_logs" collections.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TicketRoutes {
    private static final Pattern AUTHOR_AUTH = Pattern.compile("AA:([^:\"]+):([^\"]+)");

    private TicketRoutes() {}

    static void register(StubServer s) {
        Store store = s.store();
        // Signs an author in by email and password; answers the author (with its token) or 401.
        s.route("POST", "authors/auth", r -> {
            JsonObject author = findAuthor(store, "email", Store.str(r.body, "email"));
            if (author == null || !Store.str(author, "password").equals(Store.str(r.body, "password")))
                return new StubServer.Reply(401, errors("Invalid email or password"));
            JsonObject copy = author.deepCopy();
            copy.remove("password");
            return copy;
        });
        // The organisations the signed-in author may check guests in for.
        s.route("GET", "authors/{id}/organisations", r -> {
            JsonObject author = signedIn(store, r);
            if (author == null || !Store.str(author, "id").equals(r.param("id")))
                return new StubServer.Reply(401, errors("Not signed in"));
            JsonArray out = new JsonArray();
            for (JsonElement id : author.getAsJsonArray("organisation_ids")) {
                JsonObject org = store.organisations.get(id.getAsString());
                if (org != null) out.add(org);
            }
            return out;
        });
        // Tickets whose time is after the given one, newest first.
        s.orgRoute("GET", "tickets/published", r -> {
            double after = number(r.query("after", ""));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : store.collection(Store.key(r.param("org"), "", "tickets")).values())
                if (number(Store.str(t, "time")) > after) items.add(t);
            items.sort(Comparator.comparingDouble((JsonObject t) -> number(Store.str(t, "time"))).reversed());
            JsonArray out = new JsonArray();
            items.forEach(out::add);
            return out;
        });
        // A ticket created at the desk: it gets a code, the current time and its guest's user.
        s.orgRoute("POST", "tickets", r -> {
            JsonObject ticket = r.body.deepCopy();
            ticket.remove("device_id");
            if (Store.str(ticket, "code").isEmpty()) ticket.addProperty("code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            ticket.addProperty("time", System.currentTimeMillis() / 1000.0);
            // the guest's user, as every ticket has one
            JsonObject user = new JsonObject();
            user.addProperty("id", "walk-in-" + UUID.randomUUID());
            for (String f : new String[]{"first_name", "last_name", "email", "phone"}) user.addProperty(f, Store.str(ticket, f));
            user.addProperty("photo_url", "");
            ticket.add("user", user);
            return store.insert(Store.key(r.param("org"), "", "tickets"), ticket, false);
        });
        // Logs with a marker after the given one that other devices sent, newest first.
        s.orgRoute("GET", "ticket_logs", r -> {
            double after = number(r.query("after", ""));
            String device = r.query("device_id", "");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject l : store.collection(Store.key(r.param("org"), "", "ticket_logs")).values())
                if (number(Store.str(l, "marker")) > after && !Store.str(l, "device_id").equals(device)) items.add(l);
            items.sort(Comparator.comparingDouble((JsonObject l) -> number(Store.str(l, "marker"))).reversed());
            JsonArray out = new JsonArray();
            items.forEach(out::add);
            return out;
        });
        // Stores every uploaded check-in log; only a signed-in author may upload.
        s.orgRoute("POST", "tickets/bulk_checkin", r -> {
            if (signedIn(store, r) == null) return new StubServer.Reply(401, errors("Not signed in"));
            String key = Store.key(r.param("org"), "", "ticket_logs");
            JsonArray logs = r.body.has("logs") ? r.body.getAsJsonArray("logs") : new JsonArray();
            for (JsonElement log : logs) {
                JsonObject copy = log.getAsJsonObject().deepCopy();
                copy.remove("database_id");
                copy.remove("id");
                store.insert(key, copy, false);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", logs.size());
            return reply;
        });
    }

    private static JsonObject findAuthor(Store store, String field, String value) {
        for (String org : store.organisations.keySet())
            for (JsonObject a : store.collection(Store.key(org, "", "authors")).values())
                if (!value.isEmpty() && Store.str(a, field).equalsIgnoreCase(value)) return a;
        return null;
    }

    /** The author named by "Authorization: Token token="AA:<authorId>:<authentication_token>"" if the token matches. */
    private static JsonObject signedIn(Store store, Request r) {
        Matcher m = AUTHOR_AUTH.matcher(String.valueOf(r.header("Authorization")));
        if (!m.find()) return null;
        JsonObject author = findAuthor(store, "id", m.group(1));
        return author != null && Store.str(author, "authentication_token").equals(m.group(2)) ? author : null;
    }

    private static double number(String value) {
        try {
            return value.isBlank() ? Double.NEGATIVE_INFINITY : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", list);
        return o;
    }
}
