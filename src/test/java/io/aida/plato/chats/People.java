/*
 * Signs a seeded user in through the app's own UserApi, so later screens find a real session.
 * signIn copies the user's record out of the stub server's store into a User and calls fetchUser.
 * It then runs the main looper until a callback marks the call done or 15 s pass. Only onSuccess
 * fills the result, so a failure or a timeout ends at the assertNotNull.
 */
package io.aida.plato.chats;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

/** Signs a seeded user in as the app does once its organisation is loaded (GET users/{id}/user, kept as the session). */
final class People {
    private People() {}

    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    static User signIn(StubServer server, String userId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        // The store's record is re-parsed from its text into an org.json object, which is what the
        // User constructor takes.
        JSONObject seed = new JSONObject(server.store().get(Store.key(ORG, "", "users"), userId).toString());
        // One-element arrays let the anonymous callback hand back values, since captured locals
        // must be effectively final.
        User[] signedIn = new User[1];
        boolean[] done = new boolean[1];
        new UserApi(context, level).fetchUser(level, new User(seed), new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { signedIn[0] = user; done[0] = true; }
            @Override public void onFailure(int errorCode, List<String> errors) { done[0] = true; }
        });
        // Idling the Robolectric main looper runs callbacks posted to it. Sleeping 10 ms between
        // passes gives the request time to finish off the main thread.
        for (long end = System.currentTimeMillis() + 15000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("signed in", signedIn[0]);
        return signedIn[0];
    }
}
