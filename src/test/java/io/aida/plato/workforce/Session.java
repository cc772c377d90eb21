package io.aida.plato.workforce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

/** Signs a seed user in as the app does after a sign-in: GET users/{id}/user, stored as the level's session. */
final class Session {
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    static final String WORKFORCE = "f0000022-0000-4000-8000-000000000022";
    static final String ATTENDANCE = "f0000030-0000-4000-8000-000000000030";

    private Session() {}

    static void signIn(StubServer server, String userId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        JsonObject seed = server.store().get(Store.key(ORG, "", "users"), userId);
        boolean[] done = new boolean[2];
        new UserApi(context, level).fetchUser(level, new User(new JSONObject(seed.toString())), new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { done[1] = true; done[0] = true; }
            @Override public void onFailure(int code, List<String> errors) { done[0] = true; }
        });
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("sign-in of " + userId + " failed", done[1]);
    }

    static JsonObject job(StubServer server, String id) {
        return server.store().get(Store.key(ORG, WORKFORCE, "jobs"), id);
    }
}
