/*
 * Stand-in for the app's own backend server (which can't be had): the chat endpoints (organisation
 * scope, all for the signed-in user, else 401).
 *
 * Conversations are kept under "<org>/conversations" with their members' ids in "user_ids" and the
 * ids of members who muted them in "muted_by"; they are answered with "users" (the member objects)
 * and "is_muted" for the asking user. Messages are kept under "<org>/conversations/<id>/connect_messages"
 * with "time" in epoch seconds, answered newest first with their "user", and each new one goes to
 * the conversation's ActionCable subscribers (CableServer, channel ConversationChannel).
 *   GET    conversations                         the user's conversations
 *   POST   conversations                         create (title, is_group, user_ids "7,9"); the user is a member
 *   GET    conversations/users                   the people one can chat with (can_chat)
 *   GET    conversations/<id>                    one conversation, or for a user id the one-to-one chat with that user (created if none),
 *                                                or with exhibitor_id=<id> that exhibitor's booth chat (InfoRoutes.boothChat)
 *   PUT    conversations/<id>                    rename (title)
 *   POST   conversations/<id>/mute               is_muted true|false for the user
 *   GET    conversations/<id>/connect_messages   count, before / after (epoch seconds)
 *   POST   conversations/<id>/connect_messages   text
 *   POST   conversations/<id>/conversation_users add members (user_ids "7,9")
 *   DELETE conversations/<id>/conversation_users/<uid>  remove a member
 * and for My Calendar: a user's slots under "<org>/users/<u>/slots" (date, start, end, title) and slot
 * requests under "<org>/slot_requests" (slot_id, user_id = the slot's owner, requestor_id, start,
 * end, status 0 asked, 1 accepted, 2 cancelled), answered with their "user" and "requestor":
 *   GET    users/<u>/slots[?can_book=true]    the slots with their pending "requested" and "accepted" requests;
 *                                             can_book keeps the future ones with neither
 *   POST   users/<me>/slots                   offer slots (_json [{date, start_time, end_time}]); 409 if one overlaps a slot of mine
 *   POST   users/<u>/slots/<s>/slot_requests  the signed-in user asks for the slot
 *   POST   users/<me>/slots/<s>/slot_requests/invite_user  the owner invites requestor_id: that user's request, accepted
 *   POST   users/<u>/slots/request_slot       another time ({date, start_time, end_time}): a new slot of u, asked
 *                                             for by requestor_id if sent, else by the signed-in user
 *   POST   users/<u>/slots/<s>/slot_requests/<r>/accept | cancel   (the owner accepts; either cancels)
 *   GET    slot_requests?start_time&end_time  the user's requests starting in the window (epoch seconds)
 *   GET    slot_requests/<r>                  one of them
 *   GET    users/<u>/slot_requests            the requests between the user and u
 * and for the Connect feature (people of an attendee group, stored under that path):
 *   GET    features/<f>/connect/<c>/connect_groups/<g>/users   search= matches name, company or designation
 *   GET    badges/list                        the organisation's badges ("<org>/badges")
 *   POST   users/<id>/assign_badge            badge_id, reason: the badge joins the person's "badges"
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ChatRoutes {
    private ChatRoutes() {}

    static void register(StubServer s) {
        registerConnect(s);
        registerCalendar(s);
        s.orgRoute("GET", "conversations", r -> withUser(s, r, me -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : conversations(s, r).values()) if (ids(c, "user_ids").contains(id(me))) mine.add(c);
            mine.sort(Store.NEWEST_FIRST);
            JsonArray out = new JsonArray();
            for (JsonObject c : mine) out.add(view(s, r, c, me));
            return out;
        }));
        s.orgRoute("POST", "conversations", r -> withUser(s, r, me -> {
            List<String> members = new ArrayList<>(List.of(id(me)));
            for (String u : split(Store.str(r.body, "user_ids"))) if (!members.contains(u) && user(s, r, u) != null) members.add(u);
            JsonObject c = new JsonObject();
            c.addProperty("title", Store.str(r.body, "title"));
            c.addProperty("is_group", Boolean.parseBoolean(Store.str(r.body, "is_group")));
            c.add("user_ids", array(members));
            c.add("muted_by", new JsonArray());
            return view(s, r, s.store().insert(key(r), c, false), me);
        }));
        s.orgRoute("GET", "conversations/{id}", r -> withUser(s, r, me -> {
            JsonObject c = conversations(s, r).get(r.param("id"));
            if (c != null) return ids(c, "user_ids").contains(id(me)) ? view(s, r, c, me) : forbidden();
            JsonObject booth = InfoRoutes.boothChat(s, r, me, r.query("exhibitor_id", ""));
            if (booth != null) return view(s, r, booth, me);
            if (user(s, r, r.param("id")) == null || r.param("id").equals(id(me))) return null;
            for (JsonObject o : conversations(s, r).values())
                if (!o.get("is_group").getAsBoolean() && ids(o, "user_ids").containsAll(List.of(id(me), r.param("id"))) && ids(o, "user_ids").size() == 2)
                    return view(s, r, o, me);
            JsonObject n = new JsonObject();
            n.addProperty("title", "");
            n.addProperty("is_group", false);
            n.add("user_ids", array(List.of(id(me), r.param("id"))));
            n.add("muted_by", new JsonArray());
            return view(s, r, s.store().insert(key(r), n, false), me);
        }));
        // After conversations/{id}: routes added later are tried first.
        s.orgRoute("GET", "conversations/users", r -> withUser(s, r, me -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : s.store().collection(Store.key(r.param("org"), "", "users")).values())
                if (u.has("can_chat") && u.get("can_chat").getAsBoolean()) out.add(publicUser(u));
            return out;
        }));
        s.orgRoute("PUT", "conversations/{id}", r -> member(s, r, (me, c) -> {
            JsonObject fields = new JsonObject();
            fields.addProperty("title", Store.str(r.body, "title"));
            return view(s, r, s.store().update(key(r), id(c), fields), me);
        }));
        s.orgRoute("POST", "conversations/{id}/mute", r -> member(s, r, (me, c) -> {
            List<String> muted = ids(c, "muted_by");
            muted.remove(id(me));
            if (Boolean.parseBoolean(Store.str(r.body, "is_muted"))) muted.add(id(me));
            JsonObject fields = new JsonObject();
            fields.add("muted_by", array(muted));
            return view(s, r, s.store().update(key(r), id(c), fields), me);
        }));
        s.orgRoute("GET", "conversations/{id}/connect_messages", r -> member(s, r, (me, c) -> {
            long before = seconds(r.query("before", "")), after = seconds(r.query("after", ""));
            String count = r.query("count", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : s.store().collection(key(r) + "/" + id(c) + "/connect_messages").values()) {
                long t = m.get("time").getAsLong();
                if ((before < 0 || t < before) && (after < 0 || t > after)) found.add(m);
            }
            found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray out = new JsonArray();
            for (JsonObject m : found.subList(0, count.matches("\\d+") ? Math.min(found.size(), Integer.parseInt(count)) : found.size()))
                out.add(message(s, r, m));
            return out;
        }));
        s.orgRoute("POST", "conversations/{id}/connect_messages", r -> member(s, r, (me, c) -> {
            String text = Store.str(r.body, "text").trim();
            if (text.isEmpty()) return new StubServer.Reply(422, errors("text can't be blank"));
            JsonObject m = new JsonObject();
            m.addProperty("text", text);
            m.addProperty("user_id", id(me));
            m.addProperty("time", System.currentTimeMillis() / 1000);
            JsonObject out = message(s, r, s.store().insert(key(r) + "/" + id(c) + "/connect_messages", m, false));
            s.store().update(key(r), id(c), new JsonObject());
            CableServer.broadcast(s, "ConversationChannel", "conversation_id", id(c), new com.google.gson.JsonPrimitive(out.toString()));
            return out;
        }));
        s.orgRoute("POST", "conversations/{id}/conversation_users", r -> member(s, r, (me, c) -> {
            List<String> members = ids(c, "user_ids");
            for (String u : split(Store.str(r.body, "user_ids"))) if (!members.contains(u) && user(s, r, u) != null) members.add(u);
            JsonObject fields = new JsonObject();
            fields.add("user_ids", array(members));
            return view(s, r, s.store().update(key(r), id(c), fields), me);
        }));
        s.orgRoute("DELETE", "conversations/{id}/conversation_users/{uid}", r -> member(s, r, (me, c) -> {
            List<String> members = ids(c, "user_ids");
            if (!members.remove(r.param("uid"))) return null;
            JsonObject fields = new JsonObject();
            fields.add("user_ids", array(members));
            return view(s, r, s.store().update(key(r), id(c), fields), me);
        }));
    }

    static void registerConnect(StubServer s) {
        s.orgRoute("GET", "features/{f}/connect/{c}/connect_groups/{g}/users", r -> withUser(s, r, me -> {
            String path = "connect/" + r.param("c") + "/connect_groups/" + r.param("g") + "/users";
            String search = r.query("search", "").toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonObject u : s.store().collection(Store.key(r.param("org"), r.param("f"), path)).values()) {
                String text = String.join(" ", Store.str(u, "first_name"), Store.str(u, "last_name"), Store.str(u, "company"), Store.str(u, "designation"));
                if (text.toLowerCase().contains(search)) out.add(u);
            }
            return out;
        }));
        s.orgRoute("GET", "badges/list", r -> withUser(s, r, me -> {
            JsonArray out = new JsonArray();
            s.store().collection(Store.key(r.param("org"), "", "badges")).values().forEach(out::add);
            return out;
        }));
        s.orgRoute("POST", "users/{id}/assign_badge", r -> withUser(s, r, me -> {
            JsonObject to = user(s, r, r.param("id"));
            JsonObject badge = s.store().get(Store.key(r.param("org"), "", "badges"), Store.str(r.body, "badge_id"));
            if (to == null || badge == null) return null;
            JsonObject given = badge.deepCopy();
            given.addProperty("reason", Store.str(r.body, "reason"));
            given.addProperty("assigned_by_id", id(me));
            JsonArray badges = to.get("badges") instanceof JsonArray a ? a : new JsonArray();
            badges.add(given);
            JsonObject fields = new JsonObject();
            fields.add("badges", badges);
            return publicUser(s.store().update(Store.key(r.param("org"), "", "users"), id(to), fields));
        }));
    }

    static void registerCalendar(StubServer s) {
        s.orgRoute("GET", "users/{u}/slots", r -> withUser(s, r, me -> {
            boolean bookable = "true".equals(r.query("can_book", ""));
            JsonArray out = new JsonArray();
            for (JsonObject slot : s.store().collection(Store.key(r.param("org"), "", "users/" + r.param("u") + "/slots")).values()) {
                JsonObject view = slot.deepCopy();
                for (JsonObject q : requests(s, r).values()) {
                    if (!Store.str(q, "slot_id").equals(id(slot))) continue;
                    String status = Store.str(q, "status");
                    if (status.equals("0")) view.add("requested", request(s, r, q));
                    if (status.equals("1")) view.add("accepted", request(s, r, q));
                }
                boolean free = !view.has("requested") && !view.has("accepted") && epoch(Store.str(slot, "start")) > System.currentTimeMillis() / 1000;
                if (!bookable || free) out.add(view);
            }
            return out;
        }));
        // the user offers slots of their own time (_json: [{date, start_time, end_time}]); one that
        // overlaps a slot the user already has is refused with 409 and none are kept
        s.orgRoute("POST", "users/{u}/slots", r -> withUser(s, r, me -> {
            if (!r.param("u").equals(id(me))) return forbidden();
            String key = Store.key(r.param("org"), "", "users/" + r.param("u") + "/slots");
            JsonArray offered = r.body.get("_json") instanceof JsonArray a ? a : new JsonArray();
            List<JsonObject> slots = new ArrayList<>(s.store().collection(key).values());
            List<JsonObject> fresh = new ArrayList<>();
            for (JsonElement e : offered) {
                JsonObject slot = slot(e.getAsJsonObject());
                for (JsonObject other : slots)
                    if (epoch(Store.str(slot, "start")) < epoch(Store.str(other, "end")) && epoch(Store.str(other, "start")) < epoch(Store.str(slot, "end")))
                        return new StubServer.Reply(409, errors("overlaps another slot"));
                slots.add(slot);
                fresh.add(slot);
            }
            JsonArray out = new JsonArray();
            for (JsonObject slot : fresh) out.add(s.store().insert(key, slot, false));
            return out;
        }));
        s.orgRoute("POST", "users/{u}/slots/{s}/slot_requests", r -> withUser(s, r, me -> {
            JsonObject slot = s.store().get(Store.key(r.param("org"), "", "users/" + r.param("u") + "/slots"), r.param("s"));
            if (slot == null) return null;
            if (r.param("u").equals(id(me))) return new StubServer.Reply(422, errors("own slot"));
            return ask(s, r, slot, id(me), 0);
        }));
        // the owner invites a user (requestor_id) into a slot: that user's request on it, accepted
        s.orgRoute("POST", "users/{u}/slots/{s}/slot_requests/invite_user", r -> withUser(s, r, me -> {
            JsonObject slot = s.store().get(Store.key(r.param("org"), "", "users/" + r.param("u") + "/slots"), r.param("s"));
            if (slot == null) return null;
            return r.param("u").equals(id(me)) ? ask(s, r, slot, Store.str(r.body, "requestor_id"), 1) : forbidden();
        }));
        // a time asked of u ({date, start_time, end_time}): a new slot of u's, asked for by the requestor_id sent or the user
        s.orgRoute("POST", "users/{u}/slots/request_slot", r -> withUser(s, r, me -> {
            String requestor = Store.str(r.body, "requestor_id").isEmpty() ? id(me) : Store.str(r.body, "requestor_id");
            if (r.param("u").equals(requestor)) return new StubServer.Reply(422, errors("own slot"));
            return ask(s, r, s.store().insert(Store.key(r.param("org"), "", "users/" + r.param("u") + "/slots"), slot(r.body), false), requestor, 0);
        }));
        for (String action : new String[]{"accept", "cancel"})
            s.orgRoute("POST", "users/{u}/slots/{s}/slot_requests/{r}/" + action, r -> withUser(s, r, me -> {
                JsonObject q = requests(s, r).get(r.param("r"));
                if (q == null || !Store.str(q, "slot_id").equals(r.param("s"))) return null;
                boolean owner = Store.str(q, "user_id").equals(id(me));
                if (!owner && !(action.equals("cancel") && Store.str(q, "requestor_id").equals(id(me)))) return forbidden();
                JsonObject fields = new JsonObject();
                fields.addProperty("status", action.equals("accept") ? 1 : 2);
                return request(s, r, s.store().update(Store.key(r.param("org"), "", "slot_requests"), id(q), fields));
            }));
        s.orgRoute("GET", "slot_requests", r -> withUser(s, r, me -> {
            long from = seconds(r.query("start_time", "")), to = seconds(r.query("end_time", ""));
            JsonArray out = new JsonArray();
            for (JsonObject q : requests(s, r).values()) {
                long start = epoch(Store.str(q, "start"));
                if (involves(q, id(me)) && (from < 0 || start >= from) && (to < 0 || start <= to)) out.add(request(s, r, q));
            }
            return out;
        }));
        s.orgRoute("GET", "slot_requests/{r}", r -> withUser(s, r, me -> {
            JsonObject q = requests(s, r).get(r.param("r"));
            return q == null ? null : involves(q, id(me)) ? request(s, r, q) : forbidden();
        }));
        s.orgRoute("GET", "users/{u}/slot_requests", r -> withUser(s, r, me -> {
            JsonArray out = new JsonArray();
            for (JsonObject q : requests(s, r).values()) if (involves(q, id(me)) && involves(q, r.param("u"))) out.add(request(s, r, q));
            return out;
        }));
    }

    private static java.util.Map<String, JsonObject> requests(StubServer s, Request r) {
        return s.store().collection(Store.key(r.param("org"), "", "slot_requests"));
    }

    /** A slot of the offered {date, start_time, end_time}. */
    private static JsonObject slot(JsonObject offered) {
        JsonObject slot = new JsonObject();
        slot.addProperty("date", Store.str(offered, "date"));
        slot.addProperty("start", Store.str(offered, "start_time"));
        slot.addProperty("end", Store.str(offered, "end_time"));
        slot.addProperty("title", "");
        return slot;
    }

    /** The requestor's request on the slot (of the user in the path), with the status; answered as a request. */
    private static JsonObject ask(StubServer s, Request r, JsonObject slot, String requestor, int status) {
        JsonObject q = new JsonObject();
        q.addProperty("slot_id", id(slot));
        q.addProperty("user_id", r.param("u"));
        q.addProperty("requestor_id", requestor);
        q.addProperty("start", Store.str(slot, "start"));
        q.addProperty("end", Store.str(slot, "end"));
        q.addProperty("status", status);
        return request(s, r, s.store().insert(Store.key(r.param("org"), "", "slot_requests"), q, false));
    }

    private static boolean involves(JsonObject q, String userId) {
        return Store.str(q, "user_id").equals(userId) || Store.str(q, "requestor_id").equals(userId);
    }

    private static JsonObject request(StubServer s, Request r, JsonObject q) {
        JsonObject out = q.deepCopy();
        JsonObject owner = user(s, r, Store.str(q, "user_id")), requestor = user(s, r, Store.str(q, "requestor_id"));
        if (owner != null) out.add("user", publicUser(owner));
        if (requestor != null) out.add("requestor", publicUser(requestor));
        return out;
    }

    private static long epoch(String isoTime) {
        try {
            return java.time.OffsetDateTime.parse(isoTime).toEpochSecond();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Whether the user may subscribe to the ActionCable channel named by the identifier. */
    static boolean canSubscribe(StubServer s, String userId, JsonObject identifier) {
        if (!"ConversationChannel".equals(Store.str(identifier, "channel"))) return false;
        for (String org : s.store().organisations.keySet()) {
            JsonObject c = s.store().get(Store.key(org, "", "conversations"), Store.str(identifier, "conversation_id"));
            if (c != null && ids(c, "user_ids").contains(userId)) return true;
        }
        return false;
    }

    private interface UserHandler { Object handle(JsonObject me) throws Exception; }

    private interface MemberHandler { Object handle(JsonObject me, JsonObject conversation) throws Exception; }

    private static Object withUser(StubServer s, Request r, UserHandler h) throws Exception {
        JsonObject me = s.currentUser(r);
        return me == null ? new StubServer.Reply(401, errors("not signed in")) : h.handle(me);
    }

    private static Object member(StubServer s, Request r, MemberHandler h) throws Exception {
        return withUser(s, r, me -> {
            JsonObject c = conversations(s, r).get(r.param("id"));
            if (c == null) return null;
            return ids(c, "user_ids").contains(id(me)) ? h.handle(me, c) : forbidden();
        });
    }

    private static String key(Request r) { return Store.key(r.param("org"), "", "conversations"); }

    private static java.util.Map<String, JsonObject> conversations(StubServer s, Request r) { return s.store().collection(key(r)); }

    private static JsonObject user(StubServer s, Request r, String id) { return s.store().get(Store.key(r.param("org"), "", "users"), id); }

    private static JsonObject view(StubServer s, Request r, JsonObject c, JsonObject me) {
        JsonObject out = c.deepCopy();
        JsonArray users = new JsonArray();
        for (String u : ids(c, "user_ids")) {
            JsonObject user = user(s, r, u);
            if (user != null) users.add(publicUser(user));
        }
        out.add("users", users);
        out.addProperty("is_muted", ids(c, "muted_by").contains(id(me)));
        return out;
    }

    private static JsonObject message(StubServer s, Request r, JsonObject m) {
        JsonObject out = m.deepCopy();
        JsonObject user = user(s, r, Store.str(m, "user_id"));
        if (user != null) out.add("user", publicUser(user));
        return out;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("authentication_token");
        return copy;
    }

    private static String id(JsonObject o) { return Store.str(o, "id"); }

    private static List<String> ids(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        if (o.get(field) instanceof JsonArray a) for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private static List<String> split(String csv) {
        return Arrays.stream(csv.split(",")).map(String::trim).filter(v -> !v.isEmpty()).toList();
    }

    private static long seconds(String v) {
        return v.matches("\\d+(\\.\\d+)?") ? (long) Double.parseDouble(v) : -1;
    }

    private static StubServer.Reply forbidden() { return new StubServer.Reply(403, errors("not a member")); }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        o.add("errors", a);
        return o;
    }
}
