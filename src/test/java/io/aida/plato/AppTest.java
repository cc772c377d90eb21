package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.util.IntentBuilder;
import stubs.server.StubServer;

/** Runs the app in Robolectric against the stand-in server, which each test starts afresh from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("../stubs/data"));
        System.setProperty("plato.base_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app keeps its database and organisations in process-wide singletons: each test starts without them. */
    @Before
    public void clearSingletons() throws Exception {
        clear(io.aida.plato.repository2.ObjectCache.class, "instance");
        clear(io.aida.plato.repository.DatabaseHelper.class, "INSTANCE");
        // On a device Picasso's own content provider hands it the context; Robolectric starts no providers.
        clear(com.squareup.picasso.Picasso.class, "singleton");
        com.squareup.picasso.Picasso.setSingletonInstance(
                new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        // FileProvider keeps each authority's roots, under an earlier test's data directory, in a static map.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Each test's Application subscribes to the process-wide EventBus: let it go after the test. */
    @After
    public void unregisterApplication() {
        de.greenrobot.event.EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
    }

    /** Builds and shows an activity for the intent, as the system would on startActivity. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the main looper (with its clock) and the app's background work run until the app starts
     * an activity, and returns that intent, or null after timeoutMs of real time.
     */
    protected static Intent nextStarted(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits for the app to start the given activity, then shows it. */
    protected static <T extends Activity> T follow(Class<T> type) throws Exception {
        return follow(type, 15000);
    }

    /** As follow(type), waiting up to timeoutMs of real time. */
    protected static <T extends Activity> T follow(Class<T> type, long timeoutMs) throws Exception {
        Intent next = nextStarted(timeoutMs);
        assertNotNull("no activity started, " + type.getSimpleName() + " expected", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return type.cast(launch(next));
    }

    /**
     * Follows the app's start flow from the launcher until it stops starting activities: the home screen.
     * Before home it waits longer: on a busy machine the start's download was seen to stall past 10 s,
     * and past 20 s in the first test of a fresh sandbox (a test in native graphics mode), which loads every class anew.
     */
    protected static Activity home() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (Intent next; (next = nextStarted(current instanceof NunifyNavigationActivity ? 10000 : 60000)) != null; ) {
            current = launch(next);
        }
        assertEquals(NunifyNavigationActivity.class, current.getClass());
        return current;
    }

    /** From the home screen, opens the first seeded feature of the type as its "more" grid does. */
    protected static Activity openFeature(String featureType) throws Exception {
        home();
        return showFeature(featureType);
    }

    /** Opens the first seeded feature of the type in FeatureModalActivity, as the home screen's "more" grid does. */
    protected static Activity showFeature(String featureType) throws Exception {
        JSONArray features = seedFeatures();
        for (int i = 0; i < features.length(); i++) {
            if (!features.getJSONObject(i).getString("feature_type").equals(featureType)) continue;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureModalActivity.class);
            new IntentBuilder(intent).putLevel(AppConfig.INSTANCE.getDefaultLevel()).putString("feature_id", features.getJSONObject(i).getString("id"));
            Activity modal = launch(intent);
            idle(1500);
            return modal;
        }
        throw new AssertionError("no seeded feature of type " + featureType);
    }

    protected static JSONArray seedFeatures() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("../stubs/data/seed.json")), "UTF-8"));
        return seed.getJSONArray("organisations").getJSONObject(0).getJSONArray("features");
    }

    /** Robolectric's window has no real size; gives the view one so lists bind their rows. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper and the app's background work run for ms of real time. */
    protected static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Types into the screen's search box, the field that SearchController puts in its search_component. */
    protected static void search(View screen, String text) {
        searchField(screen).setText(text);
    }

    /** Deletes the search box's text one character at a time, as the back key does. */
    protected static void eraseSearch(View screen) {
        EditText field = searchField(screen);
        while (field.length() > 0) field.getText().delete(field.length() - 1, field.length());
    }

    private static EditText searchField(View screen) {
        return (EditText) ((ViewGroup) ((ViewGroup) screen.findViewById(ResourceIds.search_component)).getChildAt(0)).getChildAt(0);
    }
}
