package io.aida.plato.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.util.IntentBuilder;

/** Helpers of the info area's tests: a signed-in start, and finding, reading and tapping views by their text. */
abstract class InfoAppTest extends AppTest {

    static final String ORG = "df728d55-2241-41bf-b833-d558c7fa43ad";

    /** The seeded feature's id of the type. */
    static String featureId(String featureType) throws Exception {
        JSONArray features = seedFeatures();
        for (int i = 0; i < features.length(); i++)
            if (features.getJSONObject(i).getString("feature_type").equals(featureType)) return features.getJSONObject(i).getString("id");
        throw new AssertionError("no seeded feature of type " + featureType);
    }

    /** Home, the seed user signed in, then the feature opened as the "more" grid does. */
    static Activity openSignedIn(String featureType) throws Exception {
        home();
        Session.signIn(server);
        return reopen(featureType);
    }

    /** Opens the feature again in FeatureModalActivity from the home screen already shown. */
    static Activity reopen(String featureType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
        new IntentBuilder(intent).putLevel(AppConfig.INSTANCE.getDefaultLevel()).putString("feature_id", featureId(featureType));
        Activity modal = launch(intent);
        idle(1500);
        return modal;
    }

    /** The texts of the visible TextViews under the activity's window, after giving it a size. */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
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

    /** The visible TextView showing exactly text, or null. */
    static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the nearest clickable view holding the text, as a user taps a row. */
    static void tapText(Activity activity, String text) throws InterruptedException {
        layOut(activity.getWindow().getDecorView());
        View v = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows '" + text + "'", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle(300);
    }

    /** Taps the view of the id, and returns the intent it started (within 3 s). */
    static Intent tapStarting(Activity activity, int id) throws InterruptedException {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        Intent next = nextStarted(3000);
        assertNotNull("nothing started", next);
        return next;
    }

    /** Waits for the app to start an activity and checks its class. */
    static Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent next = nextStarted(5000);
        assertNotNull(type.getSimpleName() + " expected", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits up to ms for the activity to show the text. */
    static List<String> waitForText(Activity activity, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        List<String> shown = texts(activity);
        while (!shown.contains(text) && System.currentTimeMillis() < end) {
            idle(200);
            shown = texts(activity);
        }
        return shown;
    }
}
