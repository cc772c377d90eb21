/*
 * Stand-in for the app's own backend server (which can't be had): the timeline, post, blog, forum
 * and notification endpoints that the generic collection handling can't answer.
 *
 *   POST F:posts                          a new post by the signed-in user (a Timeline feature keeps it in
 *                                         its timeline_items, any other feature in its posts); its category
 *                                         is named as the feature's forums hold it
 *   GET  F:posts/published?category=      one page of a forum's posts, only those of the category
 *   GET  F:timeline_items/published?search=  one page of the timeline, only items whose text holds the search
 *                                         (and of the groups asked for: group_id[]=, as Request.filters)
 *   GET | PUT | DELETE F:posts/<id>       the post (in posts or timeline_items); its author or an admin edits it
 *   POST <res>/<id>/like | unlike         the signed-in user likes or unlikes the item; answers the item
 *   GET  <res>/<id>/likes                 the users who like it
 *   POST <res>/<id>/comment               a comment by the signed-in user; answers the commented item (a
 *                                         comment, when the comment is on a comment) with its comment count
 *   POST <res>/<id>/view                  counts one view of the item
 *   POST <res>/<id>/up_vote | un_up_vote | down_vote | un_down_vote
 *   GET  F:hashtags?search=               the feature's hashtags whose tag contains the text (less its "#")
 *   POST F:blogs/user_blog                a blog post by the signed-in user (multipart, cover image "cover1")
 *   POST notifications/crublish           an admin's announcement (unpublished); GET notifications?is_published= lists them
 *   POST notifications/<id>/publish       publishes it: it then shows in every Timeline feature
 *   GET  users/user_search?search=        the users whose name contains the text (an @mention's, less its "@")
 * <res> is posts, blogs or comments under a feature, or notifications / private_messages under the
 * organisation. Comments are kept under "<res>/<id>/comments" of the URL, so GET .../comments is generic.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class TimelineRoutes {
    private TimelineRoutes() {}

    static void register(StubServer s) {
        s.orgRoute("POST", "features/{feature}/posts", r -> createPost(s, r));
        s.orgRoute("GET", "features/{feature}/posts/{id}", r -> {
            r.params.put("res", "posts");
            return r.param("id").equals("drafts") ? s.store().page(scope(r) + "posts", true, r.query("before", ""), r.query("after", ""), 20) : find(s, r);
        });
        for (String method : new String[]{"PUT", "DELETE"}) s.orgRoute(method, "features/{feature}/posts/{id}", r -> changePost(s, r));
        s.orgRoute("GET", "features/{feature}/posts/published", r -> page(s, r, "posts", p -> inCategory(p, r.query("category", ""))));
        s.orgRoute("GET", "features/{feature}/timeline_items/published", r -> page(s, r, "timeline_items",
                r.filters(s.store().collection(scope(r) + "timeline_items").values()).and(p -> hasText(p, r.query("search", "")))));
        s.orgRoute("POST", "features/{feature}/blogs/user_blog", r -> createBlog(s, r));
        s.orgRoute("POST", "notifications/crublish", r -> announce(s, r));
        s.orgRoute("GET", "notifications", r -> {
            JsonArray out = new JsonArray();
            String published = r.query("is_published", "");
            for (JsonObject n : s.store().collection(r.param("org") + "/notifications").values())
                if (published.isEmpty() || published.equals(String.valueOf(!Store.isDraft(n)))) out.add(n);
            return out;
        });
        s.orgRoute("POST", "notifications/{id}/publish", r -> publish(s, r));
        s.orgRoute("GET", "users/user_search", r -> {
            JsonArray out = new JsonArray();
            String search = r.query("search", "").replaceFirst("^@", "").toLowerCase();
            for (JsonObject u : s.store().collection(Store.key(r.param("org"), "", "users")).values())
                if ((Store.str(u, "first_name") + " " + Store.str(u, "last_name")).toLowerCase().contains(search)) out.add(author(u));
            return out;
        });
        s.orgRoute("GET", "features/{feature}/hashtags", r -> {
            JsonArray out = new JsonArray();
            String search = r.query("search", "").replaceFirst("^#", "").toLowerCase();
            for (JsonObject tag : s.store().collection(scope(r) + "hashtags").values())
                if (Store.str(tag, "tag").toLowerCase().contains(search)) out.add(tag);
            return out;
        });
        for (String scope : new String[]{"features/{feature}/{res}/{id}/", "{res}/{id}/"}) {
            for (String action : new String[]{"like", "unlike"}) s.orgRoute("POST", scope + action, r -> like(s, r, action.equals("like")));
            s.orgRoute("GET", scope + "likes", r -> likers(s, r));
            s.orgRoute("POST", scope + "comment", r -> comment(s, r));
            s.orgRoute("POST", scope + "view", r -> {
                JsonObject item = find(s, r);
                if (item == null) return null;
                item.addProperty("views", item.has("views") ? item.get("views").getAsInt() + 1 : 1);
                s.store().insert(itemKey(s, r) + "/" + r.param("id") + "/view", r.body, false);
                return item;
            });
            for (String vote : new String[]{"up_vote", "un_up_vote", "down_vote", "un_down_vote"}) s.orgRoute("POST", scope + vote, r -> vote(s, r, vote));
        }
    }

    /** "<org>/" or "<org>/features/<feature>/" for the request. */
    private static String scope(Request r) {
        return Store.key(r.param("org"), r.param("feature"), "");
    }

    private static Object createPost(StubServer s, Request r) {
        JsonObject user = r.currentUser();
        if (user == null) return new StubServer.Reply(401, errors("login required"));
        JsonObject feature = feature(s, r.param("org"), r.param("feature"));
        boolean timeline = feature != null && Store.str(feature, "feature_type").equals("Timeline");
        JsonObject post = r.body.deepCopy();
        post.addProperty("type", "Post");
        post.addProperty("feature_selection_id", r.param("feature"));
        post.add("user", author(user));
        JsonObject zero = new JsonObject();
        zero.addProperty("count", 0);
        post.add("likes", zero);
        post.add("comments", zero.deepCopy());
        post.add("top_likers", new JsonArray());
        if (post.has("image")) post.add("image_url", post.remove("image"));
        if (post.has("category") && !post.has("categories")) {
            JsonArray categories = new JsonArray();
            JsonObject category = new JsonObject();
            category.add("id", post.get("category"));
            for (JsonObject forum : s.store().collection(scope(r) + "forums").values())
                for (JsonElement c : forum.get("categories") instanceof JsonArray list ? list : new JsonArray())
                    if (Store.str(c.getAsJsonObject(), "id").equals(Store.str(post, "category"))) category = c.getAsJsonObject().deepCopy();
            categories.add(category);
            post.add("categories", categories);
        }
        JsonObject stored = s.store().insert(scope(r) + (timeline ? "timeline_items" : "posts"), post, false);
        stored.addProperty("identity", Store.str(stored, "id"));
        stored.addProperty("time", Store.str(stored, "created_at"));
        stored.addProperty("updated_time", Store.str(stored, "updated_at"));
        return stored;
    }

    /** An admin's announcement, kept unpublished until published. */
    private static Object announce(StubServer s, Request r) {
        JsonObject user = r.currentUser();
        if (user == null || !Store.str(user, "is_admin").equals("true")) return new StubServer.Reply(403, errors("admins only"));
        if (Store.str(r.body, "text").isBlank()) return new StubServer.Reply(422, errors("text is blank"));
        JsonObject n = new JsonObject();
        n.addProperty("type", "Notification");
        n.add("text", r.body.get("text"));
        if (r.body.has("access_level")) n.add("access_level", r.body.get("access_level"));
        if (r.body.has("image")) n.add("image_url", r.body.get("image"));
        n.addProperty("is_published", false);
        JsonObject stored = s.store().insert(r.param("org") + "/notifications", n, false);
        stored.addProperty("time", Store.str(stored, "created_at"));
        return stored;
    }

    /** Publishes an announcement: it is marked published and shows in every Timeline feature. */
    private static Object publish(StubServer s, Request r) {
        JsonObject user = r.currentUser();
        if (user == null || !Store.str(user, "is_admin").equals("true")) return new StubServer.Reply(403, errors("admins only"));
        JsonObject n = s.store().get(r.param("org") + "/notifications", r.param("id"));
        if (n == null) return null;
        n.addProperty("is_published", true);
        n.addProperty("updated_at", s.store().now());
        JsonObject org = s.store().organisations.get(r.param("org"));
        if (org != null && org.get("features") instanceof JsonArray features)
            for (JsonElement f : features)
                if (Store.str(f.getAsJsonObject(), "feature_type").equals("Timeline"))
                    s.store().collection(Store.key(r.param("org"), Store.str(f.getAsJsonObject(), "id"), "timeline_items")).put(Store.str(n, "id"), n);
        return n;
    }

    /** A blog post by the signed-in user; its cover is the uploaded "cover1" image. */
    private static Object createBlog(StubServer s, Request r) {
        JsonObject user = r.currentUser();
        if (user == null) return new StubServer.Reply(401, errors("login required"));
        if (Store.str(r.body, "title").isBlank()) return new StubServer.Reply(422, errors("title is blank"));
        JsonObject blog = new JsonObject();
        blog.add("title", r.body.get("title"));
        blog.add("content", r.body.has("content") ? r.body.get("content") : new com.google.gson.JsonPrimitive(""));
        JsonArray cover = new JsonArray();
        if (r.body.has("cover1")) cover.add(r.body.get("cover1"));
        blog.add("cover", cover);
        JsonArray creators = new JsonArray();
        creators.add(author(user));
        blog.add("creators", creators);
        JsonObject zero = new JsonObject();
        zero.addProperty("count", 0);
        blog.add("likes", zero);
        blog.add("comments", zero.deepCopy());
        blog.add("top_likers", new JsonArray());
        JsonObject stored = s.store().insert(scope(r) + "blogs", blog, false);
        stored.addProperty("identity", Store.str(stored, "id"));
        stored.addProperty("time", Store.str(stored, "created_at"));
        return stored;
    }

    /** One page of the published items of the feature's resource that pass the filter. */
    private static Object page(StubServer s, Request r, String resource, java.util.function.Predicate<JsonObject> filter) {
        String asked = r.query("page_size", r.query("count", ""));
        int size = asked.matches("\\d+") ? Integer.parseInt(asked) : 20;
        JsonArray out = new JsonArray();
        for (JsonElement e : s.store().page(scope(r) + resource, false, r.query("before", ""), r.query("after", ""), Integer.MAX_VALUE)) {
            if (out.size() == size) break;
            if (filter.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    /** The search text in the item's text (the app sends it URL-encoded once more than the query needs). */
    private static boolean hasText(JsonObject item, String search) {
        String text = java.net.URLDecoder.decode(search, java.nio.charset.StandardCharsets.UTF_8).trim().toLowerCase();
        return Store.str(item, "text").toLowerCase().contains(text);
    }

    /** PUT (new text) or DELETE of a post, by its author or an admin. */
    private static Object changePost(StubServer s, Request r) {
        JsonObject user = r.currentUser();
        if (user == null) return new StubServer.Reply(401, errors("login required"));
        r.params.put("res", "posts");
        String key = itemKey(s, r);
        if (key == null) return null;
        JsonObject post = s.store().get(key, r.param("id"));
        boolean mine = post.get("user") instanceof JsonObject author && Store.str(author, "id").equals(Store.str(user, "id"));
        if (!mine && !Store.str(user, "is_admin").equals("true")) return new StubServer.Reply(403, errors("not your post"));
        if (r.method.equals("DELETE")) return s.store().remove(key, r.param("id"));
        JsonObject updated = s.store().update(key, r.param("id"), r.body);
        updated.addProperty("updated_time", Store.str(updated, "updated_at"));
        return updated;
    }

    private static boolean inCategory(JsonObject post, String category) {
        if (category.isEmpty() || Store.str(post, "category").equals(category)) return true;
        if (post.get("categories") instanceof JsonArray list)
            for (JsonElement c : list) if (c.isJsonObject() && Store.str(c.getAsJsonObject(), "id").equals(category)) return true;
        return false;
    }

    private static Object like(StubServer s, Request r, boolean like) {
        JsonObject user = r.currentUser();
        if (user == null) return new StubServer.Reply(401, errors("login required"));
        JsonObject item = find(s, r);
        if (item == null) return null;
        JsonArray likers = item.get("liker_ids") instanceof JsonArray a ? a : new JsonArray();
        String id = Store.str(user, "id");
        boolean had = false;
        for (JsonElement e : likers) had |= e.getAsString().equals(id);
        if (like && !had) likers.add(id);
        if (!like && had) likers.remove(new com.google.gson.JsonPrimitive(id));
        item.add("liker_ids", likers);
        JsonObject count = new JsonObject();
        int others = item.get("likes") instanceof JsonObject old && old.has("count") ? old.get("count").getAsInt() - (had ? 1 : 0) : 0;
        count.addProperty("count", Math.max(0, others) + (like ? 1 : 0));
        item.add("likes", count);
        item.addProperty("likers_count", count.get("count").getAsInt());
        JsonArray top = new JsonArray();
        for (JsonElement u : users(s, r, likers)) if (top.size() < 3) top.add(u);
        item.add("top_likers", top);
        return item;
    }

    private static Object likers(StubServer s, Request r) {
        JsonObject item = find(s, r);
        if (item == null) return null;
        return users(s, r, item.get("liker_ids") instanceof JsonArray a ? a : new JsonArray());
    }

    private static Object comment(StubServer s, Request r) {
        JsonObject user = r.currentUser();
        if (user == null) return new StubServer.Reply(401, errors("login required"));
        JsonObject item = find(s, r);
        if (item == null) return null;
        if (Store.str(r.body, "text").isBlank()) return new StubServer.Reply(422, errors("text is blank"));
        JsonObject comment = new JsonObject();
        comment.addProperty("type", "Comment");
        comment.add("text", r.body.get("text"));
        if (r.body.has("mentions")) comment.add("mentions", r.body.get("mentions"));
        comment.add("user", author(user));
        comment.addProperty("up_votes", 0);
        comment.addProperty("down_votes", 0);
        String comments = Store.key(r.param("org"), r.param("feature"), r.param("res") + "/" + r.param("id") + "/comments");
        s.store().insert(comments, comment, false);
        comment.addProperty("time", Store.str(comment, "created_at"));
        JsonObject count = new JsonObject();
        count.addProperty("count", s.store().collection(comments).size());
        item.add("comments", count);
        return item;
    }

    /** Voting keeps the user's vote in up_voter_ids / down_voter_ids and the counts beside them. */
    private static Object vote(StubServer s, Request r, String vote) {
        JsonObject user = r.currentUser();
        if (user == null) return new StubServer.Reply(401, errors("login required"));
        JsonObject item = find(s, r);
        if (item == null) return null;
        String field = vote.contains("up") ? "up_voter_ids" : "down_voter_ids", id = Store.str(user, "id");
        JsonArray voters = item.get(field) instanceof JsonArray a ? a : new JsonArray();
        voters.remove(new com.google.gson.JsonPrimitive(id));
        if (!vote.startsWith("un_")) voters.add(id);
        item.add(field, voters);
        int up = item.get("up_voter_ids") instanceof JsonArray u ? u.size() : 0, down = item.get("down_voter_ids") instanceof JsonArray d ? d.size() : 0;
        item.addProperty("up_votes", up);
        item.addProperty("down_votes", down);
        item.addProperty("net_votes", up - down);
        return item;
    }

    /** The collection key that holds the item of the request, or null. */
    private static String itemKey(StubServer s, Request r) {
        String res = r.param("res"), id = r.param("id");
        List<String> keys = new java.util.ArrayList<>();
        if (r.param("feature") != null) {
            keys.add(scope(r) + res);
            keys.add(scope(r) + "timeline_items");
            if (res.equals("comments"))
                for (String parent : new String[]{"posts", "timeline_items", "blogs"})
                    for (JsonObject p : s.store().collection(scope(r) + parent).values()) keys.add(scope(r) + parent + "/" + Store.str(p, "id") + "/comments");
        } else {
            keys.add(r.param("org") + "/" + res);
            JsonObject org = s.store().organisations.get(r.param("org"));
            if (org != null && org.get("features") instanceof JsonArray features)
                for (JsonElement f : features) {
                    String feature = Store.str(f.getAsJsonObject(), "id");
                    keys.add(Store.key(r.param("org"), feature, "timeline_items"));
                    keys.add(Store.key(r.param("org"), feature, "my_notifications"));
                }
        }
        for (String key : keys) if (s.store().has(key) && s.store().get(key, id) != null) return key;
        return null;
    }

    private static JsonObject find(StubServer s, Request r) {
        String key = itemKey(s, r);
        return key == null ? null : s.store().get(key, r.param("id"));
    }

    private static JsonArray users(StubServer s, Request r, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject u = s.store().get(Store.key(r.param("org"), "", "users"), id.getAsString());
            if (u != null) out.add(author(u));
        }
        return out;
    }

    /** The user as shown on others' items: without the authentication token. */
    private static JsonObject author(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("authentication_token");
        return copy;
    }

    private static JsonObject feature(StubServer s, String org, String featureId) {
        JsonObject o = s.store().organisations.get(org);
        if (o != null && o.get("features") instanceof JsonArray features)
            for (JsonElement f : features) if (Store.str(f.getAsJsonObject(), "id").equals(featureId)) return f.getAsJsonObject();
        return null;
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", list);
        return o;
    }
}
