/*
 * Stand-in for the app's own backend server (which can't be had): the agenda and event calendar
 * endpoints the generic collection handlers can't answer. An event RSVP is one per user, counts
 * against the event's seats (max_rsvps, -1 = no limit) and against its category's limit per user
 * (category.max_rsvps), and is shown back on the event as event_rsvps {total, rsvps[{user}]}.
 * A question asked on a session or an event is stored with its asker, time and vote and comment counts, and
 * the answer is that question list. A comment on a session's question is kept under its comments (GET
 * .../comments is generic) and counted on the question; a vote (up_vote, un_up_vote, down_vote,
 * un_down_vote) keeps the user in the question's up_voter_ids or down_voter_ids, one vote per user,
 * moves net_votes by the change and answers the question.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AgendaRoutes {
    private AgendaRoutes() {}

    static void register(StubServer s) {
        s.orgRoute("POST", "features/{feature}/events/{id}/rsvps", r -> eventRsvp(s, r));
        s.orgRoute("POST", "features/{feature}/sessions/{id}/questions", r -> question(s, r, "sessions/" + r.param("id") + "/questions"));
        s.orgRoute("POST", "features/{feature}/events/{id}/event_questions", r -> question(s, r, "events/" + r.param("id") + "/event_questions"));
        s.orgRoute("POST", "features/{feature}/sessions/{session}/questions/{id}/comment", r -> questionComment(s, r));
        for (String vote : new String[]{"up_vote", "un_up_vote", "down_vote", "un_down_vote"})
            s.orgRoute("POST", "features/{feature}/sessions/{session}/questions/{id}/" + vote, r -> questionVote(s, r, vote));
    }

    private static Object questionComment(StubServer s, Request r) {
        JsonObject me = r.currentUser();
        if (me == null) return new StubServer.Reply(401, errors("not signed in"));
        String questions = Store.key(r.param("org"), r.param("feature"), "sessions/" + r.param("session") + "/questions");
        JsonObject question = s.store().get(questions, r.param("id"));
        if (question == null) return null;
        if (Store.str(r.body, "text").isBlank()) return new StubServer.Reply(422, errors("text is blank"));
        JsonObject user = me.deepCopy();
        user.remove("authentication_token");
        JsonObject comment = new JsonObject();
        comment.addProperty("type", "Comment");
        comment.addProperty("text", Store.str(r.body, "text"));
        comment.add("user", user);
        comment.addProperty("time", s.store().now());
        comment.addProperty("up_votes", 0);
        String comments = questions + "/" + r.param("id") + "/comments";
        s.store().insert(comments, comment, false);
        s.store().update(questions, r.param("id"), single("comments", single("count", new com.google.gson.JsonPrimitive(s.store().collection(comments).size()))));
        return comment;
    }

    private static Object questionVote(StubServer s, Request r, String vote) {
        JsonObject me = r.currentUser();
        if (me == null) return new StubServer.Reply(401, errors("not signed in"));
        String questions = Store.key(r.param("org"), r.param("feature"), "sessions/" + r.param("session") + "/questions");
        JsonObject question = s.store().get(questions, r.param("id"));
        if (question == null) return null;
        com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(Store.str(me, "id"));
        JsonArray up = question.get("up_voter_ids") instanceof JsonArray a ? a : new JsonArray();
        JsonArray down = question.get("down_voter_ids") instanceof JsonArray a ? a : new JsonArray();
        int before = (up.contains(id) ? 1 : 0) - (down.contains(id) ? 1 : 0);
        boolean isUp = !vote.contains("down");
        if (vote.startsWith("un_")) (isUp ? up : down).remove(id);
        else {
            up.remove(id);
            down.remove(id);
            (isUp ? up : down).add(id);
        }
        int after = (up.contains(id) ? 1 : 0) - (down.contains(id) ? 1 : 0);
        JsonObject fields = new JsonObject();
        fields.add("up_voter_ids", up);
        fields.add("down_voter_ids", down);
        fields.addProperty("up_votes", up.size());
        fields.addProperty("down_votes", down.size());
        fields.addProperty("net_votes", (question.has("net_votes") ? question.get("net_votes").getAsInt() : 0) + after - before);
        return s.store().update(questions, r.param("id"), fields);
    }

    private static Object question(StubServer s, Request r, String path) {
        JsonObject me = r.currentUser();
        if (me == null) return new StubServer.Reply(401, errors("not signed in"));
        if (Store.str(r.body, "title").isBlank()) return new StubServer.Reply(422, errors("title is empty"));
        JsonObject user = me.deepCopy();
        user.remove("authentication_token");
        JsonObject question = new JsonObject();
        question.addProperty("title", Store.str(r.body, "title"));
        question.add("user", user);
        question.addProperty("time", s.store().now());
        if (path.startsWith("sessions/")) question.addProperty("session_identity", r.param("id"));
        question.addProperty("net_votes", 0);
        question.add("comments", single("count", new com.google.gson.JsonPrimitive(0)));
        String key = Store.key(r.param("org"), r.param("feature"), path);
        s.store().insert(key, question, false);
        // The app reads the answer as the whole question list, as GET gives it.
        JsonArray all = new JsonArray();
        s.store().collection(key).values().forEach(all::add);
        return all;
    }

    private static Object eventRsvp(StubServer s, Request r) {
        Store store = s.store();
        JsonObject me = r.currentUser();
        if (me == null) return new StubServer.Reply(401, errors("not signed in"));
        String events = Store.key(r.param("org"), r.param("feature"), "events");
        JsonObject event = store.get(events, r.param("id"));
        if (event == null) return null;
        boolean yes = "yes".equals(Store.str(r.body, "status"));
        String key = events + "/" + r.param("id") + "/rsvps";
        JsonObject mine = mineIn(store, key, me);
        boolean wasAttending = mine != null && "yes".equals(Store.str(mine, "status"));
        if (yes && !wasAttending) {
            int seats = intOf(event, "max_rsvps");
            if (seats >= 0 && attending(store, key).size() >= seats) return new StubServer.Reply(409, errors("no seats left"));
            JsonObject category = event.get("category") instanceof JsonObject c ? c : null;
            int perUser = category == null ? -1 : intOf(category, "max_rsvps");
            if (perUser >= 0 && mineInCategory(store, events, Store.str(category, "id"), me) >= perUser)
                return new StubServer.Reply(409, errors("category limit reached"));
        }
        JsonObject user = me.deepCopy();
        user.remove("authentication_token");
        JsonObject rsvp = new JsonObject();
        rsvp.addProperty("status", yes ? "yes" : "no");
        rsvp.addProperty("event_id", r.param("id"));
        rsvp.add("user", user);
        rsvp = mine == null ? store.insert(key, rsvp, false) : store.update(key, Store.str(mine, "id"), rsvp);
        JsonArray going = attending(store, key);
        JsonObject summary = new JsonObject();
        summary.addProperty("total", going.size());
        summary.add("rsvps", going);
        store.update(events, r.param("id"), single("event_rsvps", summary));
        return rsvp;
    }

    private static JsonObject mineIn(Store store, String key, JsonObject me) {
        for (JsonObject o : store.collection(key).values())
            if (o.get("user") instanceof JsonObject u && Store.str(u, "id").equals(Store.str(me, "id"))) return o;
        return null;
    }

    private static JsonArray attending(Store store, String key) {
        JsonArray out = new JsonArray();
        for (JsonObject o : store.collection(key).values()) if ("yes".equals(Store.str(o, "status"))) out.add(o);
        return out;
    }

    /** How many events of the category the user attends. */
    private static int mineInCategory(Store store, String events, String categoryId, JsonObject me) {
        int n = 0;
        for (JsonObject e : store.collection(events).values()) {
            if (!(e.get("category") instanceof JsonObject c) || !Store.str(c, "id").equals(categoryId)) continue;
            JsonObject mine = mineIn(store, events + "/" + Store.str(e, "id") + "/rsvps", me);
            if (mine != null && "yes".equals(Store.str(mine, "status"))) n++;
        }
        return n;
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() && Store.str(o, field).matches("-?\\d+") ? e.getAsInt() : -1;
    }

    private static JsonObject single(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", list);
        return o;
    }
}
