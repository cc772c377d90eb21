/*
 * Stand-in for the app's own backend server (which can't be had): the event (sub-organisation) and
 * live-session endpoints of the container and event-home screens. Sub-organisations are the stored
 * organisations whose "parent_id" is the organisation of the URL; a user is a member of one when its
 * users collection holds that user; joining by code makes them a member.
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
