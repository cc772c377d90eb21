/*
 * Stand-in for the app's own backend server (which can't be had): the endpoints of galleries, polls,
 * presentations, lessons, assessments and surveys that the generic collection handlers can't answer.
 * Everything is read from and written to the Store: votes change the poll's option counts, likes and
 * comments change the item's counts and likers, created polls join the feature's polls.
 * (Finishing slides or items and gallery views are plain creates under the item's path, which the
 * generic handlers already keep.)
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ContentRoutes {
    private ContentRoutes() {}

    static void register(StubServer s) {
        Store store = s.store();

        // Polls of a feature, filtered by is_published when it is given (admins list the drafts).
        s.orgRoute("GET", "features/{feature}/polls", r -> {
            String key = Store.key(r.param("org"), r.param("feature"), "polls");
            String published = r.query("is_published", "");
            JsonArray out = new JsonArray();
            for (JsonObject poll : store.collection(key).values())
                if (published.isEmpty() || Store.isDraft(poll) != Boolean.parseBoolean(published)) out.add(poll);
            return out;
        });

        // A vote: counted on the chosen option, kept as the user's answer; answers the options with their counts.
        s.orgRoute("POST", "features/{feature}/polls/{id}/poll_answers", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return unauthorised();
            String key = Store.key(r.param("org"), r.param("feature"), "polls");
            JsonObject poll = byIdOrIdentity(store, key, r.param("id"));
            if (poll == null) return null;
            JsonObject option = null;
            for (JsonElement o : poll.getAsJsonArray("poll_options"))
                if (Store.str(o.getAsJsonObject(), "id").equals(Store.str(r.body, "poll_option_id"))) option = o.getAsJsonObject();
            if (option == null) return invalid("poll_option_id");
            if (poll.has("is_closed") && poll.get("is_closed").getAsBoolean()) return invalid("poll is closed");
            JsonObject answer = new JsonObject();
            answer.addProperty("user_id", Store.str(me, "id"));
            answer.addProperty("poll_identity", Store.str(poll, "identity"));
            answer.addProperty("poll_option_id", Store.str(option, "id"));
            store.insert(key + "/" + Store.str(poll, "id") + "/poll_answers", answer, false);
            option.addProperty("votes", option.has("votes") ? option.get("votes").getAsInt() + 1 : 1);
            return poll.getAsJsonArray("poll_options");
        });

        // Creates and publishes a poll from the localised question and options.
        s.orgRoute("POST", "features/{feature}/polls/crublish", r -> {
            if (r.currentUser() == null) return unauthorised();
            String question = localised(r.body.get("localised_question"));
            if (question.isBlank()) return invalid("question");
            JsonObject poll = new JsonObject();
            poll.addProperty("question", question);
            poll.addProperty("question_image_url", Store.str(r.body, "question_image"));
            poll.addProperty("view_results", Store.str(r.body, "view_results"));
            poll.addProperty("access_level", Store.str(r.body, "access_level"));
            poll.addProperty("should_send_notification", Store.str(r.body, "should_send_notification"));
            poll.addProperty("is_closed", false);
            poll.addProperty("is_published", true);
            poll.addProperty("time", store.now());
            poll.add("user", r.currentUser());
            JsonArray options = new JsonArray();
            JsonArray given = r.body.has("poll_options") && r.body.get("poll_options").isJsonArray() ? r.body.getAsJsonArray("poll_options") : new JsonArray();
            for (JsonElement o : given) {
                JsonObject option = new JsonObject();
                option.addProperty("id", store.now().replaceAll("\\D", "") + "-" + options.size());
                option.addProperty("option", o.isJsonObject() ? localised(o.getAsJsonObject().get("localised_option")) : o.getAsString());
                option.addProperty("votes", 0);
                options.add(option);
            }
            poll.add("poll_options", options);
            JsonObject created = store.insert(Store.key(r.param("org"), r.param("feature"), "polls"), poll, false);
            created.addProperty("identity", Store.str(created, "id"));
            return created;
        });

        s.orgRoute("POST", "features/{feature}/polls/{id}/publish", r -> {
            if (r.currentUser() == null) return unauthorised();
            String key = Store.key(r.param("org"), r.param("feature"), "polls");
            JsonObject poll = byIdOrIdentity(store, key, r.param("id"));
            if (poll == null) return null;
            JsonObject fields = new JsonObject();
            fields.addProperty("is_published", true);
            return store.update(key, Store.str(poll, "id"), fields);
        });

        // Results of a survey or an assessment of the feature or of one of its lessons, kept with the
        // signed-in user who sent them (none when anonymous).
        for (String[] kind : new String[][]{{"surveys", "survey_results", "survey"}, {"assessments", "assessment_results", "assessment"}}) {
            s.orgRoute("POST", "features/{feature}/" + kind[0] + "/{id}/" + kind[1], r -> {
                String key = Store.key(r.param("org"), r.param("feature"), kind[0]);
                if (byIdOrIdentity(store, key, r.param("id")) == null && !inLesson(store, Store.key(r.param("org"), r.param("feature"), "lessons"), kind[2], r.param("id")))
                    return null;
                JsonObject result = r.body.deepCopy();
                JsonObject me = r.currentUser();
                if (me != null) result.addProperty("user_id", Store.str(me, "id"));
                return store.insert(key + "/" + r.param("id") + "/" + kind[1], result, false);
            });
        }

        // Likes and comments of a presentation.
        for (String action : new String[]{"like", "unUpVote", "comment", "comments", "likes"}) {
            s.orgRoute(action.equals("comments") || action.equals("likes") ? "GET" : "POST", "features/{feature}/presentations/{id}/" + action, r -> {
                JsonObject item = byIdOrIdentity(store, Store.key(r.param("org"), r.param("feature"), "presentations"), r.param("id"));
                return item == null ? null : social(s, r, item, "presentation/" + r.param("id"), action);
            });
        }
        // Likes and comments of a gallery item, found in the albums of the organisation's galleries.
        for (String action : new String[]{"like", "unlike", "comment", "comments", "likes"}) {
            s.orgRoute(action.equals("comments") || action.equals("likes") ? "GET" : "POST", "albums/{album}/gallery_items/{id}/" + action, r -> {
                JsonObject item = galleryItem(store, r.param("org"), r.param("album"), r.param("id"));
                return item == null ? null : social(s, r, item, "gallery_item/" + r.param("id"), action);
            });
        }
    }

    /**
     * One like/unlike/comment action on item (answered with the item), or its comments or likers; the
     * item keeps likes, comments and top_likers.
     */
    private static Object social(StubServer s, Request r, JsonObject item, String path, String action) {
        Store store = s.store();
        String org = r.param("org");
        String likesKey = Store.key(org, "", path + "/likes"), commentsKey = Store.key(org, "", path + "/comments");
        JsonArray out = new JsonArray();
        switch (action) {
            case "comments":
                store.collection(commentsKey).values().forEach(out::add);
                return out;
            case "likes":
                store.collection(likesKey).values().forEach(l -> out.add(l.get("user")));
                return out;
            default:
                break;
        }
        JsonObject me = r.currentUser();
        if (me == null) return unauthorised();
        String userId = Store.str(me, "id");
        if (action.equals("comment")) {
            if (Store.str(r.body, "text").isBlank()) return invalid("text");
            JsonObject comment = new JsonObject();
            comment.addProperty("text", Store.str(r.body, "text"));
            comment.addProperty("time", store.now());
            comment.add("user", publicUser(me));
            if (r.body.has("mentions")) comment.add("entity_mentions", r.body.get("mentions"));
            store.insert(commentsKey, comment, false);
            count(item, "comments", 1);
            return item;
        }
        if (action.equals("like") && store.get(likesKey, userId) == null) {
            JsonObject like = new JsonObject();
            like.addProperty("id", userId);
            like.add("user", publicUser(me));
            store.insert(likesKey, like, true);
            count(item, "likes", 1);
        } else if (!action.equals("like") && store.remove(likesKey, userId) != null) {
            count(item, "likes", -1);
        }
        JsonArray likers = new JsonArray();
        store.collection(likesKey).values().forEach(l -> likers.add(l.get("user")));
        item.add("top_likers", likers);
        return item;
    }

    /** Adds by to the item's {"count": n} under field. */
    private static void count(JsonObject item, String field, int by) {
        JsonObject c = item.has(field) && item.get(field).isJsonObject() ? item.getAsJsonObject(field) : new JsonObject();
        c.addProperty("count", (c.has("count") ? c.get("count").getAsInt() : 0) + by);
        item.add(field, c);
    }

    private static JsonObject galleryItem(Store store, String org, String albumId, String itemId) {
        JsonObject organisation = store.organisations.get(org);
        if (organisation == null) return null;
        for (JsonElement f : organisation.getAsJsonArray("features")) {
            String key = Store.key(org, Store.str(f.getAsJsonObject(), "id"), "galleries");
            if (!store.has(key)) continue;
            for (JsonObject gallery : store.collection(key).values())
                for (JsonElement album : array(gallery, "albums"))
                    if (Store.str(album.getAsJsonObject(), "id").equals(albumId))
                        for (JsonElement item : array(album.getAsJsonObject(), "gallery_items"))
                            if (Store.str(item.getAsJsonObject(), "id").equals(itemId)) return item.getAsJsonObject();
        }
        return null;
    }

    /** Whether a lesson of the collection has an item of the kind ("assessment", "survey") with the id or identity. */
    private static boolean inLesson(Store store, String lessons, String kind, String id) {
        if (store.has(lessons))
            for (JsonObject lesson : store.collection(lessons).values())
                for (JsonElement item : array(lesson, "lesson_items"))
                    if (item.getAsJsonObject().get(kind) instanceof JsonObject o && (Store.str(o, "id").equals(id) || Store.str(o, "identity").equals(id))) return true;
        return false;
    }

    private static JsonObject byIdOrIdentity(Store store, String key, String id) {
        JsonObject item = store.get(key, id);
        if (item != null) return item;
        for (JsonObject o : store.collection(key).values()) if (Store.str(o, "identity").equals(id)) return o;
        return null;
    }

    /** The text of a localised value ({"default_ln": text}) or of plain text. */
    private static String localised(JsonElement value) {
        if (value == null || value.isJsonNull()) return "";
        if (value.isJsonObject()) return Store.str(value.getAsJsonObject(), "default_ln");
        return value.getAsString();
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("authentication_token");
        return copy;
    }

    private static JsonArray array(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static StubServer.Reply unauthorised() {
        return new StubServer.Reply(401, errors("not signed in"));
    }

    private static StubServer.Reply invalid(String what) {
        return new StubServer.Reply(422, errors("invalid " + what));
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", list);
        return o;
    }
}
