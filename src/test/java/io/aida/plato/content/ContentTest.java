/*
 * Shared base for the content tests, built on AppTest. It signs the seed user in, opens a feature,
 * and provides polling and view-search helpers. waitFor drives every wait by idling the app in 100
 * ms steps for up to 15 s. listWith, rowWith and row build on it and on layOut so RecyclerView
 * rows are bound before they are searched. feature and stored build store keys under ORG so tests
 * can read and change stub-server records, while findList and findText skip views that are not
 * shown.
 */
package io.aida.plato.content;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.Level;
import io.aida.plato.models.User;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.UserApi;
import stubs.server.Store;

/** Helpers of the content tests: a signed-in seed user, waiting for the screen, finding views and store items. */
abstract class ContentTest extends AppTest {
    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    /**
     * Pads n into both numeric parts of the id. For example feature(8) gives
     * "f0000008-0000-4000-8000-000000000008".
     */
    static String feature(int n) {
        return String.format("f%07d-0000-4000-8000-%012d", n, n);
    }

    /** Signs the seed user in as the app does after a sign-in: its own GET users/1/user, stored as the session. */
    static void signIn() throws Exception {
        Level level = AppConfig.INSTANCE.getDefaultLevel();
        JsonObject seed = server.store().get(Store.key(ORG, "", "users"), "1");
        // done[0] records that a callback came back at all, and done[1] is set only by onSuccess.
        // It is an array so the callback can write to it.
        boolean[] done = new boolean[2];
        new UserApi(RuntimeEnvironment.getApplication(), level).fetchUser(level, new User(new JSONObject(seed.toString())), new IndexedCallback<User>() {
            @Override public void onSuccess(int index, User user) { done[1] = true; done[0] = true; }
            @Override public void onFailure(int code, List<String> errors) { done[0] = true; }
        });
        // waitFor idles the app so the network callback can arrive on the main looper.
        waitFor("sign-in", () -> done[0]);
        assertTrue("signed in", done[1]);
    }

    /** Like openFeature, with the seed user signed in before the feature opens. */
    static Activity openSignedIn(String featureType) throws Exception {
        home();
        signIn();
        return showFeature(featureType);
    }

    /** Lets the app run until the condition holds (15 s at most). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Boolean.TRUE.equals treats a null from the condition as false rather than failing on
        // unboxing.
        while (!Boolean.TRUE.equals(condition.call())) {
            // Fails with the description once the 15 s deadline has passed. Until then the app
            // idles and the condition is tried again.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(100);
        }
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment of the requested type that the support fragment manager
        // holds. The cast assumes the activity is a FragmentActivity.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The first RecyclerView under root with at least n items, laid out so that its rows are bound. */
    static RecyclerView listWith(View root, int n) throws Exception {
        // A one-element array carries the match out of the lambda.
        RecyclerView[] found = new RecyclerView[1];
        waitFor("a list of " + n, () -> {
            layOut(root);
            found[0] = findList(root, n);
            return found[0] != null;
        });
        // Laid out once more after the match, so the returned list's rows are bound for the
        // caller.
        layOut(root);
        return found[0];
    }

    private static RecyclerView findList(View v, int n) {
        // A list matches only with an adapter, at least n items and visibility on screen. The
        // search is depth first and the first match wins, so hidden pages are passed over.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() >= n && v.isShown())
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i), n);
                if (r != null) return r;
            }
        return null;
    }

    /** The shown TextView under root whose text is text. */
    static TextView text(View root, String text) {
        TextView t = findText(root, text);
        assertNotNull("no text '" + text + "' shown", t);
        return t;
    }

    static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    private static TextView findText(View v, String text) {
        // Matches only exact text that is shown. contentEquals compares the characters of whatever
        // CharSequence getText returns.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static View row(RecyclerView list, int position) throws Exception {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position
        // without a laid-out holder. The assertion names the missing row.
        list.scrollToPosition(position);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The row of the list that shows text. */
    static View rowWith(RecyclerView list, String text) throws Exception {
        // Walks every adapter position through row, scrolling each into view, so rows off screen
        // are checked too. It throws when no row shows the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (shows(row, text)) return row;
        }
        throw new AssertionError("no row shows '" + text + "'");
    }

    static JsonObject stored(String featureRes, String id) {
        // Keys are ORG plus the feature path, for example "features/" + feature(8) + "/polls".
        return server.store().get(ORG + "/" + featureRes, id);
    }
}
