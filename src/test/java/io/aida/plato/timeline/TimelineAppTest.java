package io.aida.plato.timeline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.util.IntentBuilder;
import stubs.server.Store;

/** Helpers of the timeline, blog, forum and notification tests: the seed user signed in, a feature opened, texts on screen. */
abstract class TimelineAppTest extends AppTest {
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    static final String TIMELINE = "f0000002-0000-4000-8000-000000000002";
    static final String BLOGS = "f0000003-0000-4000-8000-000000000003";
    static final String FORUM = "f0000024-0000-4000-8000-000000000024";
    static final String NOTIFICATIONS = "f0000031-0000-4000-8000-000000000031";

    /** The home screen, then the seed user (id 1) signed in as the app does once a login succeeds: GET users/1/user, kept as the session. */
    static void homeSignedIn() throws Exception {
        home();
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        JsonObject seed = server.store().get(Store.key(ORG, "", "users"), "1");
        boolean[] done = new boolean[2];
        new UserApi(RuntimeEnvironment.getApplication(), level).fetchUser(level, new User(new JSONObject(seed.toString())), new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { done[0] = done[1] = true; }
            @Override public void onFailure(int code, List<String> errors) { done[0] = true; }
        });
        waitFor(() -> done[0]);
        assertTrue("signed in", done[1]);
    }

    /** Opens the feature in FeatureModalActivity as the home screen's "more" grid does. */
    static Activity open(String featureId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
        new IntentBuilder(intent).putLevel(AppConfig.INSTANCE.getDefaultLevel()).putString("feature_id", featureId);
        Activity modal = launch(intent);
        layOut(modal.getWindow().getDecorView());
        idle(1500);
        return modal;
    }

    interface Condition { boolean holds() throws Exception; }

    /** Runs the main looper and the app's background work until the condition holds (15 s at most). */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Every shown text under the view, laid out first so that lists bind their rows. */
    static List<String> texts(View root) {
        layOut(root);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The row of the list whose texts include the text. */
    static View row(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (String t : texts(child)) if (t.contains(text)) return child;
        }
        throw new AssertionError("no row shows \"" + text + "\"; shown: " + texts(list));
    }

    /** A copy of the stored item (taken under the store's lock, as the server writes it from its own threads), or null. */
    static JsonObject stored(String feature, String resource, String id) {
        synchronized (server.store()) {
            JsonObject item = server.store().get(Store.key(ORG, feature, resource), id);
            return item == null ? null : item.deepCopy();
        }
    }

    /** Copies of the items of a collection, "<path>" relative to the organisation. */
    static List<JsonObject> items(String path) {
        synchronized (server.store()) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : server.store().collection(ORG + "/" + path).values()) out.add(o.deepCopy());
            return out;
        }
    }
}
