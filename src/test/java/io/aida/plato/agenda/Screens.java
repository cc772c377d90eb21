package io.aida.plato.agenda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import io.aida.plato.AppConfig;
import io.aida.plato.Level;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;
import stubs.server.StubServer;
import stubs.server.Store;

/** Helpers for the agenda tests: find views by their text, wait for a condition, sign the seed user in. */
final class Screens {
    private Screens() {}

    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";
    static final String AGENDA = "f0000012-0000-4000-8000-000000000012";
    static final String EVENTS = "f0000013-0000-4000-8000-000000000013";

    /** Every shown TextView under root, as its text. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown view under root whose text is exactly text, or null. */
    static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of list holding a view with this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row '" + text + "' in " + texts(list));
    }

    /** Waits until the activity shows its R.id.list with this many rows, and returns it. */
    static RecyclerView list(Activity activity, int rows) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        await(rows + " rows", 8000, () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            RecyclerView list = activity.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.list);
            return list != null && list.getAdapter() != null && list.getChildCount() == rows;
        });
        return activity.findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.list);
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs of real time. */
    static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Signs the seed user in as the app does for a known user (users/1/user through UserApi), once the organisation is loaded. */
    static User signIn(StubServer server, Activity context) throws Exception {
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        User seed = new User(new JSONObject(server.store().get(Store.key(ORG, "", "users"), "1").toString()));
        boolean[] done = new boolean[2];
        new UserApi(context, level).fetchUser(level, seed, new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { done[0] = done[1] = true; }
            @Override public void onFailure(int index, List<String> errors) { done[0] = true; }
        });
        await("sign-in", 10000, () -> done[0]);
        assertTrue("sign-in failed", done[1]);
        return new UserApi(context, level).getCurrentUser();
    }
}
