package io.aida.plato.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.models.PlatoApp;
import stubs.server.StubServer;
import stubs.server.Store;

/** Helpers of the live-area tests: the seed user's sign-in, the events of seed-live.json, lists on screen. */
final class Live {
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    static final String EXPO = "e0000001-0000-4000-8000-000000000001";
    static final String SUMMIT = "e0000002-0000-4000-8000-000000000002";
    static final String MEETUP = "e0000003-0000-4000-8000-000000000003";
    static final String DEMO = "e0000004-0000-4000-8000-000000000004";

    private Live() {}

    /** Signs the seed user in as the app does once its organisation is loaded (GET users/1/user), before the start. */
    static void signIn(StubServer server) throws Exception {
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        boolean[] done = new boolean[2];
        level.createDatabase(RuntimeEnvironment.getApplication()).fetchOrganisation(new LoadCallback<PlatoApp>() {
            @Override public void onSuccess(PlatoApp data) { done[0] = true; }
            @Override public void onFailure(List<String> errors) { throw new AssertionError("organisation not loaded"); }
        });
        await(() -> done[0]);
        JsonObject seed = server.store().get(Store.key(ORG, "", "users"), "1");
        new UserApi(RuntimeEnvironment.getApplication(), level).fetchUser(level, new User(new JSONObject(seed.toString())), new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { done[1] = true; }
            @Override public void onFailure(int code, List<String> errors) { throw new AssertionError("sign-in failed: " + code); }
        });
        await(() -> done[1]);
    }

    /** Copies the signed-in seed user's login to an event, as the app does when the user enters it (GET users/1/user there). */
    static void enter(StubServer server, String eventId) throws Exception {
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        User me = new UserApi(RuntimeEnvironment.getApplication(), level).getCurrentUser();
        boolean[] done = new boolean[1];
        new UserApi(RuntimeEnvironment.getApplication(), new Level("1", "1", eventId)).fetchUser(level, me, new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { done[0] = true; }
            @Override public void onFailure(int code, List<String> errors) { throw new AssertionError("not a member: " + code); }
        });
        await(() -> done[0]);
    }

    /** Runs the main looper with its clock (and the app's background work) until the condition holds, for at most 15 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The first fragment of the given type in the activity, or nested in its fragments. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
        if (found == null) throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T nested = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (nested != null) return nested;
        }
        return null;
    }

    /** The texts of the view with id textId in each bound row of the list (laid out first). */
    static List<String> rows(RecyclerView list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertNotNull("row " + i + " not bound", holder);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
