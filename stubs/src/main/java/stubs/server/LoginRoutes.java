/*
 * Stand-in for the app's own backend server (which can't be had): its sign-in, sign-up and profile
 * endpoints under the organisation URL (users/...). A user is found by e-mail, phone or external id
 * in the store's "<org>/users"; the secrets (password, PIN) are kept apart in "<org>/credentials"
 * (id = user id) and never answered. One-time codes (four digits, as the app's PIN box takes them;
 * for e-mail/phone confirmation, password and PIN resets) are made here and kept in
 * "<org>/login_codes" (id = the e-mail or phone), where a real server would mail or text them.
 * Every sign-in answers the user with its authentication_token, which StubServer.currentUser then
 * accepts; a wrong secret or code answers 401 (a locked account 403).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class LoginRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] CONTACTS = {"email", "phone", "external_id"};

    private LoginRoutes() {
    }

    static void register(StubServer s) {
        Store store = s.store();
        // Secret sign-ins.
        s.orgRoute("POST", "users/email_auth", r -> signIn(store, r, "email", "pin", false));
        s.orgRoute("POST", "users/email_password_auth", r -> signIn(store, r, "email", "password", true));
        s.orgRoute("POST", "users/phone_auth", r -> signIn(store, r, "phone", "pin", true));
        s.orgRoute("POST", "users/external_pin_auth", r -> signIn(store, r, "external_id", "pin", false));
        s.orgRoute("POST", "users/external_auth", r -> {
            JsonObject user = find(store, r.param("org"), "external_id", field(r, "external_id"));
            return user == null ? failure(401, "login.message.error") : session(store, r.param("org"), user);
        });
        // One-time codes: asked for, then confirmed (signing the user in).
        s.orgRoute("POST", "users/request_email_confirmation", r -> sendCode(store, r, "email", true));
        s.orgRoute("POST", "users/request_phone_confirmation", r -> sendCode(store, r, "phone", true));
        s.orgRoute("POST", "users/phone_otp_signup", r -> sendCode(store, r, "phone", true));
        s.orgRoute("POST", "users/request_reset_password", r -> sendCode(store, r, "email", false));
        s.orgRoute("POST", "users/phone_request_reset", r -> sendCode(store, r, "phone", false));
        s.orgRoute("POST", "users/confirm_email", r -> confirm(store, r, "email", null));
        s.orgRoute("POST", "users/confirm_phone", r -> confirm(store, r, "phone", null));
        s.orgRoute("POST", "users/reset_password", r -> confirm(store, r, "email", "password"));
        s.orgRoute("POST", "users/reset_pin", r -> confirm(store, r, r.body.has("phone") ? "phone" : "email", "pin"));
        // Sign-ups.
        s.orgRoute("POST", "users/email_password_signup", r -> {
            String org = r.param("org"), email = field(r, "email");
            if (email.isEmpty() || field(r, "password").isEmpty()) return failure(422, "signup.message.validation");
            if (find(store, org, "email", email) != null) return failure(422, "signup.message.exists");
            JsonObject user = newUser(store, org, "email", email, field(r, "first_name"), false);
            secrets(store, org, user).addProperty("password", field(r, "password"));
            code(store, org, email);
            return publicView(user);
        });
        s.orgRoute("POST", "users", r -> {
            String org = r.param("org"), email = field(r, "email");
            JsonObject user = find(store, org, "email", email);
            if (user == null) user = newUser(store, org, "email", email, field(r, "first_name"), true);
            for (String f : new String[]{"last_name", "gender", "fb_id", "twitter_id", "google_id"})
                if (!field(r, f).isEmpty()) user.addProperty(f, field(r, f));
            if (!field(r, "profile_pic").isEmpty()) user.addProperty("photo_url", field(r, "profile_pic"));
            return session(store, org, user);
        });
        // The identity provider's tokens (see the OpenID Connect stand-in): the id token names the user.
        s.orgRoute("POST", "users/oidc_signup", r -> {
            String org = r.param("org");
            JsonObject identity = store.get(Store.key(org, "", "oidc_tokens"), field(r, "id_token"));
            if (identity == null || !Store.str(identity, "access_token").equals(field(r, "access_token")))
                return failure(401, "login.message.error");
            JsonObject user = find(store, org, "email", Store.str(identity, "email"));
            if (user == null) user = newUser(store, org, "email", Store.str(identity, "email"), Store.str(identity, "name"), true);
            secrets(store, org, user).addProperty("refresh_token", field(r, "refresh_token"));
            user.addProperty("access_token_expires_at", field(r, "access_token_expires_at"));
            return session(store, org, user);
        });
        // The signed-in user's own records.
        s.orgRoute("PUT", "users/{id}/profile", r -> {
            JsonObject me = self(s, r);
            if (me == null) return failure(401, "unauthorised");
            for (Map.Entry<String, com.google.gson.JsonElement> e : r.body.entrySet())
                if (!e.getKey().equals("id") && !e.getKey().equals("photo")) me.add(e.getKey(), e.getValue());
            if (r.body.has("photo")) me.add("photo_url", r.body.get("photo"));
            me.addProperty("has_reg", true);
            me.addProperty("updated_at", store.now());
            return me;
        });
        s.orgRoute("POST", "users/{id}/badge", r -> {
            JsonObject me = self(s, r);
            if (me == null) return failure(401, "unauthorised");
            if (me.has("badges"))
                for (com.google.gson.JsonElement badge : me.getAsJsonArray("badges"))
                    if (Store.str(badge.getAsJsonObject(), "id").equals(field(r, "badge_id"))) me.add("badge", badge.deepCopy());
            return me.has("badge") ? me : failure(422, "badge_assignment.message.error");
        });
        s.orgRoute("POST", "users/{id}/logout", r -> {
            JsonObject me = self(s, r);
            if (me == null) return failure(401, "unauthorised");
            me.remove("authentication_token");
            return new JsonObject();
        });
        // An admin replaces a feature's config (the app then fetches the organisation again).
        s.orgRoute("POST", "features/{feature}/update_config", r -> {
            JsonObject me = s.currentUser(r);
            if (me == null || !Store.str(me, "is_admin").equals("true")) return failure(403, "unauthorised");
            JsonObject organisation = store.organisations.get(r.param("org"));
            JsonObject feature = organisation == null ? null : findFeature(organisation.getAsJsonArray("features"), r.param("feature"));
            if (feature == null || !r.body.has("config")) return null;
            feature.add("config", r.body.get("config"));
            return feature;
        });
        // The user's activity, newest first, optionally only the asked activity types (types[]).
        s.orgRoute("GET", "users/{id}/activity_log", r -> {
            JsonObject me = self(s, r);
            if (me == null) return failure(401, "unauthorised");
            List<String> types = new ArrayList<>();
            String raw = r.exchange.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&"))
                if (kv.startsWith("types%5B%5D=") || kv.startsWith("types[]="))
                    types.add(URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
            String before = r.query("before", ""), after = r.query("after", ""), count = r.query("count", "");
            String key = Store.key(r.param("org"), "", "users/" + Store.str(me, "id") + "/activity_log");
            int size = count.matches("\\d+") ? Integer.parseInt(count) : 20;
            JsonArray out = new JsonArray();
            for (com.google.gson.JsonElement entry : store.page(key, false, before, after, Integer.MAX_VALUE))
                if (out.size() < size && (types.isEmpty() || types.contains(Store.str(entry.getAsJsonObject(), "activity_type")))) out.add(entry);
            return out;
        });
    }

    /**
     * Signs in the user found by the contact field if the secret matches. An unconfirmed user is not
     * signed in: with answerUnconfirmed it is answered (without token) and sent a new code.
     */
    private static Object signIn(Store store, Request r, String contact, String secret, boolean answerUnconfirmed) {
        String org = r.param("org");
        JsonObject user = find(store, org, contact, field(r, contact));
        if (user == null) return failure(401, "login.message.error");
        JsonObject secrets = secrets(store, org, user);
        if (secrets.has("locked")) return failure(403, "login.message.full_locked");
        if (field(r, secret).isEmpty() || !field(r, secret).equals(Store.str(secrets, secret))) return failure(401, "login.message.error");
        if (!confirmed(user) && !answerUnconfirmed) return failure(401, "login.message.error");
        if (!confirmed(user)) {
            code(store, org, field(r, contact));
            return publicView(user);
        }
        return session(store, org, user);
    }

    /** Makes a code for the contact. signUp: an unknown contact becomes a new, unconfirmed user. */
    private static Object sendCode(Store store, Request r, String contact, boolean signUp) {
        String org = r.param("org"), value = field(r, contact);
        if (value.isEmpty()) return failure(422, "login.message.validation");
        JsonObject user = find(store, org, contact, value);
        if (user == null && !signUp) return failure(404, "reset_password.message.not_found");
        if (user == null) newUser(store, org, contact, value, "", false);
        else if (secrets(store, org, user).has("locked")) return failure(403, "login.message.full_locked");
        code(store, org, value);
        return new JsonObject();
    }

    /** Checks the code sent to the contact; sets the secret (if any) from the request; signs the user in. */
    private static Object confirm(Store store, Request r, String contact, String secret) {
        String org = r.param("org"), value = field(r, contact);
        JsonObject code = store.get(Store.key(org, "", "login_codes"), value.toLowerCase());
        JsonObject user = find(store, org, contact, value);
        if (user == null || code == null || !Store.str(code, "code").equals(field(r, "code").trim())) return failure(401, "confirm_email.message.error");
        store.remove(Store.key(org, "", "login_codes"), value.toLowerCase());
        if (secret != null) secrets(store, org, user).addProperty(secret, field(r, secret));
        user.addProperty("confirmed", true);
        return session(store, org, user);
    }

    private static void code(Store store, String org, String contact) {
        JsonObject code = new JsonObject();
        code.addProperty("id", contact.toLowerCase());
        code.addProperty("code", String.format("%04d", RANDOM.nextInt(10_000)));
        store.insert(Store.key(org, "", "login_codes"), code, true);
    }

    private static JsonObject newUser(Store store, String org, String contact, String value, String name, boolean confirmed) {
        JsonObject user = new JsonObject();
        user.addProperty(contact, value);
        user.addProperty("first_name", name);
        user.addProperty("last_name", "");
        user.addProperty("confirmed", confirmed);
        user.addProperty("has_reg", false);
        user.add("additional_fields", new JsonObject());
        user.add("badges", new JsonArray());
        user.addProperty("points", 0);
        return store.insert(Store.key(org, "", "users"), user, false);
    }

    /** The user's reply to a sign-in: registered, with a session token (kept until logout). */
    private static JsonObject session(Store store, String org, JsonObject user) {
        if (Store.str(user, "authentication_token").isEmpty()) user.addProperty("authentication_token", UUID.randomUUID().toString());
        user.addProperty("has_reg", true);
        user.addProperty("confirmed", true);
        return user;
    }

    private static JsonObject publicView(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("authentication_token");
        return copy;
    }

    private static boolean confirmed(JsonObject user) {
        return !user.has("confirmed") || !Store.str(user, "confirmed").equals("false");
    }

    private static JsonObject find(Store store, String org, String contact, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject u : store.collection(Store.key(org, "", "users")).values())
            if (value.trim().equalsIgnoreCase(Store.str(u, contact))) return u;
        return null;
    }

    private static JsonObject secrets(Store store, String org, JsonObject user) {
        String key = Store.key(org, "", "credentials"), id = Store.str(user, "id");
        JsonObject secrets = store.get(key, id);
        if (secrets != null) return secrets;
        secrets = new JsonObject();
        secrets.addProperty("id", id);
        return store.insert(key, secrets, true);
    }

    /** The feature with the id among the features and their sub-features. */
    private static JsonObject findFeature(JsonArray features, String id) {
        if (features == null) return null;
        for (com.google.gson.JsonElement e : features) {
            JsonObject f = e.getAsJsonObject();
            if (Store.str(f, "id").equals(id)) return f;
            JsonObject sub = f.has("sub_features") ? findFeature(f.getAsJsonArray("sub_features"), id) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    /** The user of the path if the request's token is that user's. */
    private static JsonObject self(StubServer s, Request r) {
        JsonObject me = s.currentUser(r);
        return me != null && Store.str(me, "id").equals(r.param("id")) ? me : null;
    }

    private static String field(Request r, String name) {
        return r.body.has(name) && !r.body.get(name).isJsonNull() ? Store.str(r.body, name) : "";
    }

    private static StubServer.Reply failure(int status, String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return new StubServer.Reply(status, errors);
    }
}
