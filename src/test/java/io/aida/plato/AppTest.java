package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Runs the app in Robolectric against the stand-in server, which each test class starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, Paths.get("../stubs/data"));
        System.setProperty("plato.base_url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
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
        Intent next = nextStarted(15000);
        assertNotNull("no activity started, " + type.getSimpleName() + " expected", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return type.cast(launch(next));
    }
}
