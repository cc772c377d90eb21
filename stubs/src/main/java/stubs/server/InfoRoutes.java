/*
 * Stand-in server routes of the info area (contacts, social wall, feedback) that the generic
 * collection handlers can't answer. Each answers from the store and keeps what it is sent.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class InfoRoutes {
    private InfoRoutes() {}

    static void register(StubServer s) {
        Store store = s.store();

        // GET F:my_contacts/search?q=<badge code>: the organisation's user whose ticket code (or id) is q.
        s.orgRoute("GET", "features/{feature}/my_contacts/search", r -> {
            if (r.currentUser() == null) return new StubServer.Reply(401, error("sign in first"));
            String q = r.query("q", "");
            for (JsonObject user : store.collection(Store.key(r.param("org"), "", "users")).values()) {
                if (Store.str(user, "id").equals(q)) return publicView(user);
                if (user.has("tickets"))
                    for (JsonElement t : user.getAsJsonArray("tickets"))
                        if (t.isJsonObject() && Store.str(t.getAsJsonObject(), "code").equals(q)) return publicView(user);
            }
            return new StubServer.Reply(404, error("no attendee with this badge"));
        });

        // GET F:my_contacts/export_leads: the signed-in user's leads of the feature are queued to be
        // e-mailed to them; the export is kept under features/<f>/lead_exports.
        s.orgRoute("GET", "features/{feature}/my_contacts/export_leads", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, error("sign in first"));
            String feature = Store.key(r.param("org"), r.param("feature"), "");
            int leads = 0;
            for (JsonObject c : store.collection(feature + "my_contacts").values())
                if (Store.str(c, "owner_id").isEmpty() || Store.str(c, "owner_id").equals(Store.str(me, "id"))) leads++;
            JsonObject export = new JsonObject();
            export.addProperty("user_id", Store.str(me, "id"));
            export.addProperty("email", Store.str(me, "email"));
            export.addProperty("leads", leads);
            return store.insert(feature + "lead_exports", export, false);
        });

        social(s, store);
        feedback(s, store);
    }

    /**
     * 360° feedback: each stored feedback_results item is one seeker's result of one cycle (scores,
     * topics, providers with their responses); the status calls answer the signed-in seeker's part.
     */
    private static void feedback(StubServer s, Store store) {
        s.orgRoute("GET", "features/{feature}/feedback_cycles/{cycle}/current_status", r -> {
            JsonObject result = result(store, r, r.param("cycle"));
            if (result == null) return new StubServer.Reply(404, error("no result for this cycle"));
            JsonObject status = result.deepCopy();
            status.remove("providers");
            return status;
        });
        s.orgRoute("GET", "features/{feature}/feedback_cycles/{cycle}/feedback_cycle_results/show_providers", r -> {
            JsonObject result = result(store, r, r.param("cycle"));
            if (result == null) return new StubServer.Reply(404, error("no result for this cycle"));
            com.google.gson.JsonArray providers = new com.google.gson.JsonArray();
            for (JsonElement p : result.getAsJsonArray("providers")) {
                JsonObject provider = p.getAsJsonObject().deepCopy();
                provider.remove("responses");
                providers.add(provider);
            }
            return providers;
        });
        s.orgRoute("GET", "features/{feature}/feedback_cycles/{cycle}/feedback_cycle_results/provider_responses", r -> {
            JsonObject result = result(store, r, r.param("cycle"));
            if (result == null) return new StubServer.Reply(404, error("no result for this cycle"));
            for (JsonElement p : result.getAsJsonArray("providers"))
                if (Store.str(p.getAsJsonObject().getAsJsonObject("feedback_provider"), "id").equals(r.query("provider_id", "")))
                    return p.getAsJsonObject().get("responses");
            return new StubServer.Reply(404, error("no such provider"));
        });
        s.orgRoute("GET", "features/{feature}/feedback_seekers/current_status", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, error("sign in first"));
            JsonObject status = new JsonObject();
            com.google.gson.JsonArray cycles = new com.google.gson.JsonArray(), selfDone = new com.google.gson.JsonArray(), requestsDone = new com.google.gson.JsonArray();
            JsonObject latest = null;
            for (JsonObject result : store.collection(Store.key(r.param("org"), r.param("feature"), "feedback_results")).values()) {
                if (!Store.str(result, "seeker_id").equals(Store.str(me, "id"))) continue;
                String cycle = Store.str(result, "feedback_cycle_id");
                cycles.add(cycle);
                if (result.get("completed_self_evaluation").getAsBoolean()) selfDone.add(cycle);
                if (result.get("completed_feedback_request").getAsBoolean()) requestsDone.add(cycle);
                if (latest == null) latest = result;
            }
            JsonObject ratings = new JsonObject();
            ratings.add("combined", latest == null ? new JsonObject() : latest.get("combined"));
            ratings.add("topics", latest == null ? new com.google.gson.JsonArray() : latest.get("topics"));
            status.add("feedback_cycles", cycles);
            status.add("ratings", ratings);
            status.add("completed_self_evaluations", selfDone);
            status.add("completed_feedback_requests", requestsDone);
            return status;
        });
    }

    /** The signed-in user's result of the cycle, or null. */
    private static JsonObject result(Store store, Request r, String cycle) {
        JsonObject me = r.currentUser();
        if (me == null) return null;
        for (JsonObject result : store.collection(Store.key(r.param("org"), r.param("feature"), "feedback_results")).values())
            if (Store.str(result, "feedback_cycle_id").equals(cycle) && Store.str(result, "seeker_id").equals(Store.str(me, "id"))) return result;
        return null;
    }

    /** The social wall's tags and its approve (publish) and remove calls for one source's posts. */
    private static void social(StubServer s, Store store) {
        s.orgRoute("GET", "features/{feature}/social/tags", r -> {
            JsonObject tags = new JsonObject();
            tags.add("twitter", new com.google.gson.JsonArray());
            tags.add("instagram", new com.google.gson.JsonArray());
            for (JsonObject t : store.collection(Store.key(r.param("org"), r.param("feature"), "social_tags")).values())
                if (tags.has(Store.str(t, "source"))) tags.getAsJsonArray(Store.str(t, "source")).add(Store.str(t, "tag"));
            return tags;
        });
        for (String[] kind : new String[][]{{"twitter_tags", "tweets"}, {"instagram_tags", "instagram_posts"}}) {
            String post = "features/{feature}/social/{social}/" + kind[0] + "/{tag}/" + kind[1] + "/{id}";
            s.orgRoute("POST", post + "/publish", r -> {
                JsonObject me = r.currentUser();
                if (me == null || !me.has("is_admin") || !me.get("is_admin").getAsBoolean()) return new StubServer.Reply(403, error("admins only"));
                JsonObject published = new JsonObject();
                published.addProperty("is_published", true);
                return store.update(Store.key(r.param("org"), r.param("feature"), "social"), r.param("id"), published);
            });
            s.orgRoute("DELETE", post, r -> {
                JsonObject me = r.currentUser();
                if (me == null || !me.has("is_admin") || !me.get("is_admin").getAsBoolean()) return new StubServer.Reply(403, error("admins only"));
                return store.remove(Store.key(r.param("org"), r.param("feature"), "social"), r.param("id"));
            });
        }
    }

    /**
     * The booth chat of an exhibitor of any feature (GET conversations/<id>?exhibitor_id=<id>): the
     * conversation of the user with the exhibitor's people, titled by its company, created if none;
     * null when no exhibitor has the id.
     */
    static JsonObject boothChat(StubServer s, Request r, JsonObject me, String exhibitorId) {
        Store store = s.store();
        String org = r.param("org");
        for (JsonElement f : store.organisations.get(org).getAsJsonArray("features")) {
            String exhibitors = Store.key(org, Store.str(f.getAsJsonObject(), "id"), "exhibitors");
            JsonObject exhibitor = exhibitorId.isEmpty() || !store.has(exhibitors) ? null : store.get(exhibitors, exhibitorId);
            if (exhibitor == null) continue;
            String conversations = Store.key(org, "", "conversations");
            for (JsonObject c : store.collection(conversations).values())
                if (Store.str(c, "exhibitor_id").equals(exhibitorId) && c.getAsJsonArray("user_ids").contains(me.get("id"))) return c;
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            members.add(Store.str(me, "id"));
            for (JsonElement u : exhibitor.getAsJsonArray("users")) members.add(Store.str(u.getAsJsonObject(), "id"));
            JsonObject chat = new JsonObject();
            chat.addProperty("title", Store.str(exhibitor.getAsJsonObject("company"), "name"));
            chat.addProperty("is_group", true);
            chat.addProperty("exhibitor_id", exhibitorId);
            chat.add("user_ids", members);
            chat.add("muted_by", new com.google.gson.JsonArray());
            return store.insert(conversations, chat, false);
        }
        return null;
    }

    private static JsonObject publicView(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("authentication_token");
        return copy;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        errors.add(message);
        o.add("errors", errors);
        return o;
    }
}
