/*
 * Stand-in for the app's own backend server (which can't be had): the event (sub-organisation) and
 * live-session endpoints of the container and event-home screens. Sub-organisations are the stored
 * organisations whose "parent_id" is the organisation of the URL; a user is a member of one when its
 * users collection holds that user; joining by code or a captured free ticket makes them a member.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class LiveRoutes {
    private LiveRoutes() {}

    static void register(StubServer s) {
        Store store = s.store();
        // GET sub_organisations/{code}: the event with that code; a signed-in user joins it.
        s.orgRoute("GET", "sub_organisations/{code}", r -> {
            for (JsonObject event : events(store, r.param("org"))) {
                if (!Store.str(event, "code").equalsIgnoreCase(r.param("code"))) continue;
                JsonObject me = s.currentUser(r);
                String users = Store.key(Store.str(event, "id"), "", "users");
                if (me != null && store.get(users, Store.str(me, "id")) == null) store.insert(users, me.deepCopy(), true);
                return event;
            }
            return null;
        });
        // GET sub_organisations/upcoming: the events still to start, soonest first.
        s.orgRoute("GET", "sub_organisations/upcoming", r -> {
            String now = store.now();
            List<JsonObject> upcoming = new ArrayList<>();
            for (JsonObject event : events(store, r.param("org"))) if (startTime(event).compareTo(now) > 0) upcoming.add(event);
            upcoming.sort(Comparator.comparing(LiveRoutes::startTime));
            return array(upcoming);
        });
        // GET users/{id}/user_organisations: the events the user is a member of.
        s.orgRoute("GET", "users/{id}/user_organisations", r -> array(memberOf(store, r.param("org"), r.param("id"))));
        // GET users/my_live_sessions: the live sessions (stream_status 1) of the signed-in user's events.
        s.orgRoute("GET", "users/my_live_sessions", r -> {
            JsonObject me = s.currentUser(r);
            if (me == null) return new StubServer.Reply(401, new JsonObject());
            JsonArray live = new JsonArray();
            for (JsonObject event : memberOf(store, r.param("org"), Store.str(me, "id"))) {
                for (var feature : event.getAsJsonArray("features")) {
                    JsonObject agenda = feature.getAsJsonObject();
                    if (!Store.str(agenda, "feature_type").equals("Agenda")) continue;
                    for (JsonObject session : store.collection(Store.key(Store.str(event, "id"), Store.str(agenda, "id"), "sessions")).values()) {
                        if (!Store.str(session, "stream_status").equals("1")) continue;
                        JsonObject item = new JsonObject();
                        item.addProperty("org_code", Store.str(event, "code"));
                        item.addProperty("org_id", Store.str(event, "id"));
                        item.add("session", session);
                        live.add(item);
                    }
                }
            }
            return live;
        });
        // GET stats: how many members the event has, and the first five of them.
        s.orgRoute("GET", "stats", r -> {
            JsonArray top = new JsonArray();
            var users = store.collection(Store.key(r.param("org"), "", "users")).values();
            for (JsonObject user : users) {
                if (top.size() == 5) break;
                JsonObject copy = user.deepCopy();
                copy.remove("authentication_token");
                top.add(copy);
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("login_count", users.size());
            stats.add("top_logins", top);
            return stats;
        });
        // GET users/{id}/fb_token: a Firebase custom token for the signed-in user (unsigned: the Realtime Database is a stand-in too).
        s.orgRoute("GET", "users/{id}/fb_token", r -> {
            JsonObject me = s.currentUser(r);
            if (me == null || !Store.str(me, "id").equals(r.param("id"))) return new StubServer.Reply(401, new JsonObject());
            java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
            JsonObject claims = new JsonObject();
            claims.addProperty("uid", r.param("id"));
            JsonObject token = new JsonObject();
            token.addProperty("token", b64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "."
                    + b64.encodeToString(claims.toString().getBytes()) + ".unsigned");
            return token;
        });
        registerTicketOrders(s, store);
        registerStage(s, store);
    }

    /**
     * A live session's attendees on stage: the signed-in user raises (raise_hand 1) or lowers (0) their own hand,
     * kept under "<org>/features/<f>/sessions/<s>/session_live_users" by user id; the session's rooms are its
     * "rooms" (session_id). The stream token of a session is for the signed-in user (vuid, their id): unsigned,
     * as the Agora engine is a stand-in too.
     */
    private static void registerStage(StubServer s, Store store) {
        s.orgRoute("GET", "features/{f}/sessions/{s}/token_for_stream", r -> {
            JsonObject me = s.currentUser(r);
            if (me == null) return new StubServer.Reply(401, new JsonObject());
            if (store.get(Store.key(r.param("org"), r.param("f"), "sessions"), r.param("s")) == null) return null;
            JsonObject token = new JsonObject();
            token.addProperty("token", "unsigned:" + r.param("s") + ":" + Store.str(me, "id"));
            token.addProperty("vuid", Store.str(me, "id"));
            return token;
        });
        for (String action : new String[]{"raise_hand", "lower_hand"}) {
            s.orgRoute("POST", "features/{f}/sessions/{s}/session_live_users/{u}/" + action, r -> {
                JsonObject me = s.currentUser(r);
                if (me == null || !Store.str(me, "id").equals(r.param("u"))) return new StubServer.Reply(401, new JsonObject());
                String sessions = Store.key(r.param("org"), r.param("f"), "sessions");
                if (store.get(sessions, r.param("s")) == null) return null;
                String live = sessions + "/" + r.param("s") + "/session_live_users";
                JsonObject state = new JsonObject();
                state.addProperty("id", r.param("u"));
                state.addProperty("raise_hand", action.equals("raise_hand") ? 1 : 0);
                return store.get(live, r.param("u")) == null ? store.insert(live, state, true) : store.update(live, r.param("u"), state);
            });
        }
        s.orgRoute("GET", "features/{f}/rooms", r -> {
            JsonArray rooms = new JsonArray();
            for (JsonObject room : store.collection(Store.key(r.param("org"), r.param("f"), "rooms")).values())
                if (Store.str(room, "session_id").equals(r.query("session_id", ""))) rooms.add(room);
            return rooms;
        });
    }

    /** Ticket orders of an event: a free ticket type is captured at once (status 1, the buyer joins); any other stays unpaid (0). */
    private static void registerTicketOrders(StubServer s, Store store) {
        s.orgRoute("POST", "ticket_orders", r -> {
            JsonObject me = buyer(s, r), event = store.organisations.get(r.param("org"));
            if (me == null || event == null) return new StubServer.Reply(401, new JsonObject());
            JsonObject order = r.body.has("order") ? r.body.getAsJsonObject("order") : new JsonObject();
            JsonArray tickets = order.has("tickets") ? order.getAsJsonArray("tickets") : new JsonArray();
            if (tickets.size() == 0 || ticketType(event, Store.str(tickets.get(0).getAsJsonObject(), "ticket_type_id")) == null)
                return new StubServer.Reply(422, new JsonObject());
            JsonObject stored = new JsonObject();
            stored.addProperty("status", 0);
            stored.addProperty("user_id", Store.str(me, "id"));
            stored.addProperty("token", java.util.UUID.randomUUID().toString());
            stored.add("tickets", tickets);
            store.insert(Store.key(r.param("org"), "", "ticket_orders"), stored, false);
            JsonObject reply = new JsonObject();
            reply.add("order", view(stored));
            reply.addProperty("token", Store.str(stored, "token"));
            return reply;
        });
        s.orgRoute("POST", "ticket_orders/{id}/capture", r -> {
            JsonObject me = buyer(s, r), event = store.organisations.get(r.param("org"));
            JsonObject order = store.get(Store.key(r.param("org"), "", "ticket_orders"), r.param("id"));
            if (me == null || order == null || !Store.str(order, "user_id").equals(Store.str(me, "id"))) return null;
            if (!Store.str(order, "token").equals(Store.str(r.body, "token"))) return new StubServer.Reply(422, new JsonObject());
            JsonObject type = ticketType(event, Store.str(order.getAsJsonArray("tickets").get(0).getAsJsonObject(), "ticket_type_id"));
            JsonObject reply = new JsonObject();
            if (Store.str(type, "price").matches("0*(\\.0*)?")) {
                order.addProperty("status", 1);
                String users = Store.key(r.param("org"), "", "users");
                if (store.get(users, Store.str(me, "id")) == null) store.insert(users, me.deepCopy(), true);
                reply.add("user", store.get(users, Store.str(me, "id")));
            }
            reply.add("order", view(order));
            return reply;
        });
    }

    /** The user of the Authorization header, signed in on the event or on the organisation it belongs to. */
    private static JsonObject buyer(StubServer s, Request r) {
        JsonObject me = s.currentUser(r);
        JsonObject event = s.store().organisations.get(r.param("org"));
        if (me != null || event == null || Store.str(event, "parent_id").isEmpty()) return me;
        String org = r.param("org");
        r.params.put("org", Store.str(event, "parent_id"));
        me = s.currentUser(r);
        r.params.put("org", org);
        return me;
    }

    private static JsonObject ticketType(JsonObject event, String id) {
        if (event == null || !event.has("ticket_types")) return null;
        for (var t : event.getAsJsonArray("ticket_types")) if (Store.str(t.getAsJsonObject(), "id").equals(id)) return t.getAsJsonObject();
        return null;
    }

    /** The order without its token. */
    private static JsonObject view(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.remove("token");
        return copy;
    }

    private static List<JsonObject> events(Store store, String org) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject o : store.organisations.values()) if (Store.str(o, "parent_id").equals(org)) events.add(o);
        return events;
    }

    private static List<JsonObject> memberOf(Store store, String org, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject event : events(store, org))
            if (store.get(Store.key(Store.str(event, "id"), "", "users"), userId) != null) mine.add(event);
        return mine;
    }

    private static String startTime(JsonObject event) {
        return event.has("store_config") ? Store.str(event.getAsJsonObject("store_config"), "start_time") : "";
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }
}
