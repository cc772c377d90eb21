/*
 * Signs the seed user in by fetching it through the app's user API and waiting for the callback.
 * It reads user 1 from the stub store under the default level's organisation, builds a User from
 * that JSON and passes it to fetchUser.
 */
package io.aida.plato.info;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;
import stubs.server.StubServer;
import stubs.server.Store;

/** Signs the seed user in as the app does after a login: GET users/1/user, kept as the session. */
final class Session {
    private Session() {}

    static User signIn(StubServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        JsonObject seed = server.store().get(Store.key(level.getOrganisationId(), "", "users"), "1");
        // One-element arrays let the anonymous callback hand back its result, since captured
        // locals must be effectively final.
        final User[] result = new User[1];
        final boolean[] done = new boolean[1];
        new UserApi(context, level).fetchUser(level, new User(new JSONObject(seed.toString())), new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { result[0] = user; done[0] = true; }
            @Override public void onFailure(int code, List<String> errors) { done[0] = true; }
        });
        // Idles the main looper every 20 ms for up to 10 s so queued work, including the callback,
        // can run.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A failure only sets done and leaves the result null, so this assertion fails.
        assertTrue("seed user signed in", result[0] != null);
        return result[0];
    }
}
