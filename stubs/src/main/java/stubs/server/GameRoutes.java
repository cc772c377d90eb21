/*
 * Stand-in for the app's own backend server (which can't be had): the game endpoints the generic
 * collection handlers can't answer. Leaderboards rank the organisation's users (and teams) by the
 * points stored on them; everything is read from and written to the Store.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

public final class GameRoutes {
    /**
     * Where the game backend publishes a drawing game's state (Firebase Realtime Database, which the
     * server can't reach here): called with the organisation id, feature id and game after each change.
     * Whoever runs the server and the app together connects it to the app's database stand-in.
     */
    public interface GamePublisher { void publish(String org, String feature, JsonObject game); }

    public static volatile GamePublisher publisher = (org, feature, game) -> { };

    private GameRoutes() {}

    static void register(StubServer s) {
        // The game backend's sign-in: a custom token naming the user (an unsigned JWT whose "uid" is
        // the user id), only for the signed-in user themself.
        s.orgRoute("GET", "users/{id}/fb_token", r -> {
            JsonObject me = r.currentUser();
            if (me == null || !Store.str(me, "id").equals(r.param("id"))) return new StubServer.Reply(401, new JsonObject());
            JsonObject claims = new JsonObject();
            claims.addProperty("uid", r.param("id"));
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            JsonObject token = new JsonObject();
            token.addProperty("token", b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".stub");
            return token;
        });
        // A new drawing game: created by the signed-in user, who is its first player, with a join code.
        s.orgRoute("POST", "features/{feature}/pictionaries", r -> {
            JsonObject me = r.currentUser();
            if (me == null) return new StubServer.Reply(401, new JsonObject());
            JsonObject game = r.body.deepCopy();
            JsonObject creator = me.deepCopy();
            creator.remove("authentication_token");
            game.add("creator", creator);
            game.add("players", new JsonArray());
            game.addProperty("status", 0);
            game.addProperty("code", String.format("%06d", s.store().collection(Store.key(r.param("org"), r.param("feature"), "pictionaries")).size() + 100001));
            JsonObject created = s.store().insert(Store.key(r.param("org"), r.param("feature"), "pictionaries"), game, false);
            return join(s, r, created, creator);
        });
        // Joining a waiting game (once per user).
        s.orgRoute("POST", "features/{feature}/pictionaries/{id}/pictionary_players", r -> {
            JsonObject me = r.currentUser();
            JsonObject game = s.store().get(Store.key(r.param("org"), r.param("feature"), "pictionaries"), r.param("id"));
            if (me == null || game == null) return new StubServer.Reply(me == null ? 401 : 404, new JsonObject());
            if (points(game, "status") != 0) return new StubServer.Reply(422, new JsonObject());
            JsonObject player = me.deepCopy();
            player.remove("authentication_token");
            return join(s, r, game, player);
        });
        // Only the game's creator starts it.
        s.orgRoute("POST", "features/{feature}/pictionaries/{id}/start", r -> {
            JsonObject me = r.currentUser();
            JsonObject game = s.store().get(Store.key(r.param("org"), r.param("feature"), "pictionaries"), r.param("id"));
            if (me == null || game == null) return new StubServer.Reply(me == null ? 401 : 404, new JsonObject());
            if (!Store.str(me, "id").equals(Store.str(game.getAsJsonObject("creator"), "id"))) return new StubServer.Reply(403, new JsonObject());
            game.addProperty("status", 1);
            if (!game.has("clue")) game.add("clue", clue(s, r, game, 0));
            publisher.publish(r.param("org"), r.param("feature"), game);
            return game;
        });
        // The drawer starts their turn: the clue's time runs from now.
        s.orgRoute("POST", "features/{feature}/pictionaries/{id}/pictionary_clues/{clue}/start", r -> {
            JsonObject me = r.currentUser();
            JsonObject game = s.store().get(Store.key(r.param("org"), r.param("feature"), "pictionaries"), r.param("id"));
            if (me == null || game == null || !game.has("clue")) return new StubServer.Reply(me == null ? 401 : 404, new JsonObject());
            JsonObject clue = game.getAsJsonObject("clue");
            if (!Store.str(clue, "id").equals(r.param("clue")) || points(clue, "status") != 0) return new StubServer.Reply(422, new JsonObject());
            if (!Store.str(me, "id").equals(Store.str(clue.getAsJsonObject("drawer"), "id"))) return new StubServer.Reply(403, new JsonObject());
            clue.addProperty("status", 1);
            clue.addProperty("time", java.time.Instant.now().toString());
            publisher.publish(r.param("org"), r.param("feature"), game);
            return game;
        });
        // A player's guess at the running clue. A right guess scores 10 for the guesser and 5 for the
        // drawer; once every other player has guessed it the next player draws, or the game is over.
        s.orgRoute("POST", "features/{feature}/pictionaries/{id}/pictionary_guesses", r -> {
            JsonObject me = r.currentUser();
            JsonObject game = s.store().get(Store.key(r.param("org"), r.param("feature"), "pictionaries"), r.param("id"));
            if (me == null || game == null) return new StubServer.Reply(me == null ? 401 : 404, new JsonObject());
            JsonObject clue = game.getAsJsonObject("clue");
            JsonObject player = player(game, Store.str(me, "id"));
            if (clue == null || points(clue, "status") != 1 || player == null) return new StubServer.Reply(422, new JsonObject());
            String drawer = Store.str(clue.getAsJsonObject("drawer"), "id");
            if (drawer.equals(Store.str(me, "id"))) return new StubServer.Reply(403, new JsonObject());
            if (!game.has("guesses")) game.add("guesses", new JsonArray());
            JsonArray guesses = game.getAsJsonArray("guesses");
            JsonObject guess = new JsonObject();
            guess.addProperty("id", Store.str(clue, "id") + "-g" + (guesses.size() + 1));
            guess.addProperty("pictionary_clue_id", Store.str(clue, "id"));
            guess.add("user", player.get("user").deepCopy());
            guess.addProperty("text", Store.str(r.body, "text"));
            guess.addProperty("is_correct", Store.str(r.body, "text").trim().equalsIgnoreCase(Store.str(clue, "word")));
            guess.addProperty("time", System.currentTimeMillis() / 1000.0);
            guesses.add(guess);
            if (guess.get("is_correct").getAsBoolean()) {
                player.addProperty("total_score", points(player, "total_score") + 10);
                JsonObject drew = player(game, drawer);
                if (drew != null) drew.addProperty("total_score", points(drew, "total_score") + 5);
                int right = 0;
                for (JsonElement g : guesses) {
                    JsonObject o = g.getAsJsonObject();
                    if (Store.str(o, "pictionary_clue_id").equals(Store.str(clue, "id")) && o.get("is_correct").getAsBoolean()) right++;
                }
                if (right >= game.getAsJsonArray("players").size() - 1) {
                    int next = points(clue, "position") + 1;
                    if (next < points(clue, "total_rounds")) {
                        game.add("clue", clue(s, r, game, next));
                    } else {
                        clue.addProperty("status", 0);
                        game.addProperty("status", 2);
                    }
                }
            }
            publisher.publish(r.param("org"), r.param("feature"), game);
            return game;
        });
        // L(leaderboards): users by points, or by monthly_points with period=monthly, or only one
        // team's members with team_id; with use_teams=true the teams, each with its members' points.
        s.orgRoute("GET", "features/{feature}/leaderboards/published", r -> {
            String org = r.param("org");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : s.store().collection(Store.key(org, "", "users")).values()) {
                String team = r.query("team_id", "");
                if (team.isEmpty() || team.equals(Store.str(u, "team_id"))) users.add(u);
            }
            if (r.query("use_teams", "").equals("true")) {
                List<JsonObject> teams = new ArrayList<>();
                for (JsonObject t : s.store().collection(Store.key(org, "", "teams")).values()) {
                    JsonObject team = t.deepCopy();
                    int points = 0;
                    for (JsonObject u : users) if (Store.str(t, "id").equals(Store.str(u, "team_id"))) points += points(u, "points");
                    team.addProperty("points", points);
                    teams.add(team);
                }
                return ranked(teams, "points");
            }
            String field = r.query("period", "").equals("monthly") ? "monthly_points" : "points";
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject u : users) {
                JsonObject entry = u.deepCopy();
                entry.remove("authentication_token");
                entries.add(entry);
            }
            return ranked(entries, field);
        });
    }

    private static JsonObject join(StubServer s, Request r, JsonObject game, JsonObject user) {
        JsonArray players = game.getAsJsonArray("players");
        for (JsonElement p : players) if (Store.str(p.getAsJsonObject().getAsJsonObject("user"), "id").equals(Store.str(user, "id"))) return game;
        JsonObject player = new JsonObject();
        player.addProperty("id", game.get("id").getAsString() + "-" + Store.str(user, "id"));
        player.add("user", user);
        player.addProperty("total_score", 0);
        players.add(player);
        publisher.publish(r.param("org"), r.param("feature"), game);
        return game;
    }

    /** The clue of the given round: the players draw in turn, each a word of the game's word set. */
    private static JsonObject clue(StubServer s, Request r, JsonObject game, int position) {
        JsonArray players = game.getAsJsonArray("players");
        JsonObject set = s.store().get(Store.key(r.param("org"), r.param("feature"), "pictionary_word_sets"), Store.str(game, "word_set_id"));
        JsonArray words = set == null ? new JsonArray() : set.getAsJsonArray("words");
        JsonObject clue = new JsonObject();
        clue.addProperty("id", Store.str(game, "id") + "-c" + (position + 1));
        clue.add("drawer", players.get(position % players.size()).getAsJsonObject().get("user").deepCopy());
        clue.addProperty("word", words.isEmpty() ? "" : words.get(position % words.size()).getAsString());
        clue.addProperty("status", 0);
        clue.addProperty("position", position);
        clue.addProperty("total_rounds", Math.max(1, points(game, "number_of_turns")) * players.size());
        return clue;
    }

    private static JsonObject player(JsonObject game, String userId) {
        for (JsonElement p : game.getAsJsonArray("players")) {
            if (Store.str(p.getAsJsonObject().getAsJsonObject("user"), "id").equals(userId)) return p.getAsJsonObject();
        }
        return null;
    }

    private static int points(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** Highest first, each with its "rank" (1-based). */
    private static JsonArray ranked(List<JsonObject> items, String field) {
        items.sort(Comparator.comparingInt((JsonObject o) -> points(o, field)).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).addProperty("rank", i + 1);
            out.add(items.get(i));
        }
        return out;
    }
}
